/*
 * Background reader for the serial port: it pulls chunks of up to 256 bytes from the client's
 * input stream into a DataTransfer buffer and cuts them into frames made of a 7-byte header and a
 * body whose length sits in header bytes 5 and 6. Parser state lives in the client's bodyLength,
 * frameHeader and dataTransfer fields, which writeData resets before each command. Frames with the
 * B header go to handleData and parsing goes on; frames with the A_pre header go to the DM or CA
 * handler by header byte 4, after which cancelLatch is called.
 */
package com.cyrelio.sdk.serial;

import com.cyrelio.sdk.DataTransfer;
import com.cyrelio.sdk.utils.ByteUtils;
import com.cyrelio.sdk.utils.LogUtils;

import java.io.IOException;
import java.util.Arrays;

class ReadThread extends Thread {
   final SerialReadClient client;
   private int bytesRead;

   public ReadThread(SerialReadClient client) {
      this.client = client;
      this.resetState();
   }

   /**
    * bodyLength -1 means the next bytes are a header; a fresh 3096-byte buffer discards anything
    * left over.
    */
   private void resetState() {
      this.client.bodyLength = -1;
      this.client.dataTransfer = new DataTransfer(3096);
   }

   public void writeData(byte[] data) {
      // Reset before each write so leftovers of an earlier reply are not parsed together with the
      // new one. Write errors are only logged.
      this.resetState();

      try {
         LogUtils.i("write " + ByteUtils.formatData(data));
         this.bytesRead = 0;
         this.client.outputStream.write(data, 0, data.length);
      } catch (Exception e) {
         LogUtils.e("write:" + e.getMessage());
         e.printStackTrace();
      }

   }

   @Override
   public void run() {
      super.run();

      while(!this.isInterrupted()) {
         try {
            byte[] buffer = new byte[256];
            if(this.client.inputStream == null) {
               LogUtils.w("ReadThread  run mFileInputStream == null");
               return;
            }

            int count = this.client.inputStream.read(buffer, 0, buffer.length);
            // End of stream is turned into an IOException so the catch below closes the port and
            // ends the thread.
            if(count < 0) {
               throw new IOException("end of stream");
            }
            this.bytesRead += count;
            LogUtils.d(count + "，currentRead" + this.bytesRead + ",data:" + ByteUtils.formatData(Arrays.copyOf(buffer, count)));
            if(count > 0) {
               this.client.dataTransfer.AddData(buffer, count);

               while(this.client.dataTransfer.GetDataLen() > 0) {
                  if(this.client.bodyLength == -1) {
                     // A header is read only once all 7 of its bytes are buffered.
                     if(this.client.dataTransfer.GetDataLen() < 7) {
                        break;
                     }

                     this.client.frameHeader = new byte[7];
                     this.client.dataTransfer.ReadMultiData(this.client.frameHeader, this.client.frameHeader.length);
                     LogUtils.i("回复头 " + ByteUtils.formatData(this.client.frameHeader));
                     if(Arrays.equals(this.client.B, Arrays.copyOf(this.client.frameHeader, 5))) {
                        // Big-endian length from header bytes 5 and 6, e.g. 0x00 0x54 gives 84.
                        // Outside 3 to 84 bodyLength stays -1 and the next 7 bytes are taken as a
                        // new header.
                        int length = (this.client.frameHeader[5] & 255) << 8 | this.client.frameHeader[6] & 255;
                        if(length >= 3 && length <= 84) {
                           this.client.bodyLength = length;
                        }
                        continue;
                     }

                     // A_pre is compared over its own length only, and the length from this header
                     // is taken without a range check.
                     if(Arrays.equals(this.client.A_pre, Arrays.copyOf(this.client.frameHeader, this.client.A_pre.length))) {
                        this.client.bodyLength = (this.client.frameHeader[5] & 255) << 8 | this.client.frameHeader[6] & 255;
                        LogUtils.i("数据长度:" + this.client.bodyLength);
                        continue;
                     }

                     // An unknown header drops every buffered byte.
                     this.resetState();
                     LogUtils.w("不支持的数据头" + this.client.bodyLength + " " + ByteUtils.formatData(this.client.frameHeader));
                     break;
                  }

                  if(this.client.dataTransfer.GetDataLen() < this.client.bodyLength) {
                     break;
                  }

                  // A zero length from an A_pre header skips the body and waits for a new header.
                  if(this.client.bodyLength <= 0) {
                     this.client.bodyLength = -1;
                     break;
                  }

                  byte[] body = new byte[this.client.bodyLength];
                  this.client.dataTransfer.ReadMultiData(body, this.client.bodyLength);
                  if(Arrays.equals(this.client.B, Arrays.copyOf(this.client.frameHeader, 5))) {
                     // B frames are handed over with their header and parsing continues in the
                     // same buffer, so several of them can be handled from one read.
                     this.client.handleData(this.client.frameHeader, body);
                     this.client.bodyLength = -1;
                     continue;
                  }

                  if(Arrays.equals(this.client.A_pre, Arrays.copyOf(this.client.frameHeader, this.client.A_pre.length))) {
                     LogUtils.d("串口回复数据 " + ByteUtils.formatData(body));
                     this.client.readFlag = false;
                     // Header byte 4 picks the handler: 64 goes to handleDataWithDM, 105 to
                     // handleDataWithCA. cancelLatch then ends the wait and the reset drops any
                     // bytes after the body.
                     switch(this.client.frameHeader[4]) {
                        case 64:
                           this.client.handleDataWithDM(Arrays.copyOf(body, this.client.bodyLength), this.client.bodyLength);
                           break;
                        case 105:
                           this.client.handleDataWithCA(body, this.client.bodyLength);
                     }

                     this.client.cancelLatch();
                     this.resetState();
                  }
               }
            }

            // An IOException (or the end of the stream) closes the port and ends the thread, an
            // interrupt ends it; other exceptions are logged and the loop goes on.
            Thread.sleep(10L);
         } catch (IOException e) {
            LogUtils.e("SerialReadClient IOEXception e " + e.getMessage());
            this.client.closeSerialPort();
            break;
         } catch (InterruptedException e) {
            break;
         } catch (Exception e) {
            LogUtils.e("SerialReadClient InterruptedException e " + e.getLocalizedMessage());
         }
      }

   }
}
