/*
 * Talks to a reader over a local serial port through one shared instance. openSerialPort opens the
 * device and starts a ReadThread, which parses replies into this object's package-level fields and
 * calls the handleData methods; those store result codes or data in fields that the sending method
 * reads after launchLatch. Command methods follow the same order: check the port, preset a timeout
 * result, send through doInBackground, call launchLatch, then return what the reader thread
 * stored. Card reads, I2C crypt reads and writes, finger module control and firmware update
 * packets all take this path.
 */
package com.cyrelio.sdk.serial;

import android.content.Context;
import android.os.Handler;
import android.serialport.SerialPort;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.cyrelio.sdk.DataTransfer;
import com.cyrelio.sdk.DeviceInfo;
import com.cyrelio.sdk.IDCardItem;
import com.cyrelio.sdk.KaerReadClient;
import com.cyrelio.sdk.serial.update.UpdateArmHelper;
import com.cyrelio.sdk.utils.ByteUtils;
import com.cyrelio.sdk.utils.CardCode;
import com.cyrelio.sdk.utils.LogUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.util.ByteArrayBuffer;

public class SerialReadClient extends KaerReadClient {
   private static SerialReadClient instance = new SerialReadClient();
   /**
    * 2 while the port is open, 0 after closeSerialPort; checkConAvailable returns 225 for any
    * value other than 2.
    */
   private int state;
   private Handler updateHandler = new UpdateHandler(this);
   /**
    * First two bytes of the finger command; a reply starting with them is treated as a finger
    * result.
    */
   private final byte[] fingerPrefix = new byte[]{10, 3};
   /**
    * Number of sends per update packet before sendUpdatePacket gives up.
    */
   private final int retryLimit = 3;
   private String portName;
   private int baudRate;
   private SerialPort serialPort;
   private ReadThread readThread;
   private byte[] replyData;
   /**
    * writeResult, updateResult and fingerResult are preset to CODE_TIMEOUT before a send, so they
    * keep that code when no reply is handled in time.
    */
   private int writeResult;
   private int updateResult;
   private int fingerResult;
   private boolean withoutNet;
   Handler callbackHandler;
   InputStream inputStream;
   OutputStream outputStream;
   DataTransfer dataTransfer;
   /**
    * Parser state shared with ReadThread: -1 while a header is awaited, else the length of the
    * body still to read.
    */
   int bodyLength;
   byte[] frameHeader;

   private SerialReadClient() {
      this.state = 0;
   }

   private int connectAndInit() {
      int result = 0;
      // Only an open port goes on, and a nonzero code from the status check is returned as is. On
      // success the reader gets five wakeup commands, the terminal ID is requested and retIDCard
      // is preset to a timeout item before launchLatch.
      if(this.state != 2) {
         result = 225;
      } else {
         LogUtils.i("连接设备成功");
         result = this.checkReadClientStatus();
         if(result == 0) {
            for(int count = 0; count < 5; ++count) {
               this.readThread.writeData(cmd_wakeup);
            }

            this.clientGetTerminalID();
            this.retIDCard = new IDCardItem(CODE_TIMEOUT);
            this.launchLatch();
         }
      }

      return result;
   }

   final int sendUpdatePacket(int packetType, int packetIndex, byte[] payload) {
      byte result = 0;

      byte[] frame = this.buildUpdateFrame(packetType, packetIndex, payload);
      int attempt = 0;

      // Each try resets updateResult and calls launchLatch(3). The first reply with result 0
      // returns 0, and three tries without one return CODE_TIMEOUT; codes 65, 65, 0 succeed on the
      // third send.
      while(true) {
         if(attempt < this.retryLimit) {
            this.updateResult = CODE_TIMEOUT;
            this.doInBackground(frame);
            this.launchLatch(3);
            if(this.updateResult != 0) {
               ++attempt;
               continue;
            }

            result = 0;
         } else {
            result = CODE_TIMEOUT;
         }

         return result;
      }
   }

   final List readUpdateFile(String path) {
      LogUtils.i("readUpdateFile path = " + path);
      List chunks = new ArrayList();

      try {
         BufferedInputStream stream = new BufferedInputStream(new FileInputStream(path));
         byte[] chunk = new byte[1024];

         while(true) {
            int count = stream.read(chunk, 0, chunk.length);
            if(count <= 0) {
               stream.close();
               break;
            }

            // A read shorter than 1024 bytes is trimmed, so a 2500-byte file gives chunks of 1024,
            // 1024 and 452. A missing file or read error returns the chunks read so far, possibly
            // none.
            if(count != 1024) {
               chunk = Arrays.copyOfRange(chunk, 0, count);
            }

            chunks.add(chunk);
            chunk = new byte[1024];
         }
      } catch (FileNotFoundException e) {
         e.printStackTrace();
      } catch (IOException e) {
         e.printStackTrace();
      }

      return chunks;
   }

   private byte[] buildUpdateFrame(int packetType, int packetIndex, byte[] payload) {
      ByteArrayBuffer buffer = new ByteArrayBuffer(1038);
      buffer.append(A, 0, A.length);
      // The length field counts the payload plus 6, e.g. 1030 for a 1024-byte payload, and is
      // written as the bytes returned by getBytes.
      int length = payload.length + 2 + 1 + 1 + 1 + 1;
      byte[] lengthBytes = this.getBytes(length);
      buffer.append(lengthBytes, 0, lengthBytes.length);
      buffer.append(cmd_update, 0, cmd_update.length);
      buffer.append((byte)packetType);
      buffer.append((byte)packetIndex);
      buffer.append(payload, 0, payload.length);
      byte[] data = buffer.toByteArray();
      byte check = 0;
      int sum = 0;

      // The XOR check covers every byte from index 5, the sum only bytes from index 9; the sum's
      // low 8 bits are appended and also folded into the XOR, which becomes the last byte.
      for(int index = 5; index < data.length; ++index) {
         if(index > 8) {
            sum += data[index];
         }

         check = (byte)(check ^ data[index]);
      }

      LogUtils.i("check =" + check);
      // 追加累加和低8位及异或校验字节
      byte[] frame = new byte[data.length + 2];
      System.arraycopy(data, 0, frame, 0, data.length);
      frame[frame.length - 2] = (byte)(sum % 256);
      byte finalCheck = (byte)(check ^ frame[frame.length - 2]);
      frame[frame.length - 1] = finalCheck;
      LogUtils.i("sum =" + sum % 256 + " ,check =" + finalCheck);
      return frame;
   }

   public static SerialReadClient getInstance() {
      return instance;
   }

   public int I2C_ReadCrypt(byte[] output, int index) {
      int result = 0;
      int code = this.checkConAvailable();
      if(code != 0) {
         result = code;
      } else {
         this.replyData = null;
         // The command is cmd_i2c_readcrypt plus the index byte, wrapped by getCommandA_pre with
         // type 64.
         ByteBuffer buffer = ByteBuffer.allocate(3);
         buffer.put(cmd_i2c_readcrypt);
         buffer.put((byte)index);
         byte[] command = this.getCommandA_pre(buffer.array(), (byte)64);
         this.doInBackground(command);
         this.launchLatch(5);
         // replyData is set only for a 0x90 status with more than 4 bytes, so an error reply also
         // returns CODE_TIMEOUT. output must be at least as long as replyData.
         if(this.replyData != null) {
            System.arraycopy(this.replyData, 0, output, 0, this.replyData.length);
         } else {
            result = CODE_TIMEOUT;
         }
      }

      return result;
   }

   public int I2C_WriteCrypt(byte[] data, int length) {
      int code = this.checkConAvailable();
      if(code == 0) {
         this.writeResult = CODE_TIMEOUT;
         // Arrays.copyOf pads with zeros when data is shorter than length. The result is 0 for a
         // 0x90 status, the signed status byte for any other reply, and CODE_TIMEOUT when none is
         // handled.
         ByteBuffer buffer = ByteBuffer.allocate(cmd_i2c_writecrypt.length + length);
         buffer.put(cmd_i2c_writecrypt);
         buffer.put(Arrays.copyOf(data, length));
         byte[] command = this.getCommandA_pre(buffer.array(), (byte)64);
         this.doInBackground(command);
         this.launchLatch(5);
      } else {
         this.writeResult = code;
      }

      return this.writeResult;
   }

   @Override
   protected int checkConAvailable() {
      int result = 0;
      // 225 when the port is not open, 9 when it has no input stream, else 0.
      if(this.state != 2) {
         result = 225;
      } else if(this.inputStream == null) {
         result = 9;
      }

      return result;
   }

   /**
    * The version text after the first "V" is parsed as a float and multiplied by 100, so "V1.05"
    * gives about 105. A timed-out version query, or a version that is no number, posts 4100 to
    * the handler.
    */
   public void checkUpdate(Context context, Handler handler) {
      this.callbackHandler = handler;
      DeviceInfo deviceInfo = this.getDeviceInfo();
      if(deviceInfo.retCode != 0) {
         this.callbackHandler.obtainMessage(4100, "本地版本获取超时").sendToTarget();
      } else {
         String softVersion = deviceInfo.softVersion;
         if(!TextUtils.isEmpty(softVersion)) {
            // Without a "V", indexOf gives -1 and the whole string is kept. A null or empty
            // version fails parseFloat and is reported as unrecognised.
            softVersion = softVersion.substring(softVersion.indexOf("V") + 1);
         }

         LogUtils.i("checkUpdate DeviceInfo " + deviceInfo.toString() + " , softVer = " + softVersion);
         float version;
         try {
            version = Float.parseFloat(softVersion) * 100.0F;
         } catch (RuntimeException e) {
            this.callbackHandler.obtainMessage(4100, "本地版本无法识别").sendToTarget();
            return;
         }
         (new UpdateArmHelper(context, version, this.updateHandler)).checkUpdate(true);
      }

   }

   public boolean closeSerialPort() {
      // Also called by ReadThread when a read fails. Always returns true.
      if(this.readThread != null) {
         this.readThread.interrupt();
      }

      if(this.serialPort != null) {
         this.serialPort.close();
         this.serialPort = null;
      }

      this.readFlag = false;
      this.state = 0;
      LogUtils.i("closeSerialPort");
      return true;
   }

   @Override
   protected void doInBackground(byte[] data) {
      // Without a reader thread nothing is written and handleDataWithCB gets null.
      if(this.readThread != null) {
         this.readThread.writeData(data);
      } else {
         this.handleDataWithCB(null, null);
      }

   }

   public int fingerModuleOper(int operation) {
      int result = 0;
      int code = this.checkConAvailable();
      if(code != 0) {
         result = code;
      } else {
         // The wakeups go out before the operation is checked, so an operation other than 0 or 1
         // returns 240 after waking the reader.
         for(int count = 0; count < 5; ++count) {
            this.readThread.writeData(cmd_wakeup);
         }

         byte[] command = new byte[3];
         System.arraycopy(this.fingerPrefix, 0, command, 0, this.fingerPrefix.length);
         if(operation == 1) {
            command[2] = 1;
         } else {
            if(operation != 0) {
               return 240;
            }

            command[2] = 0;
         }

         this.fingerResult = CODE_TIMEOUT;
         this.doInBackground(this.getCommandA(command));
         this.launchLatch();
         // After a successful operation 1 the call waits another 500 ms before returning.
         if(operation == 1 && this.fingerResult == 0) {
            try {
               Thread.sleep(500L);
            } catch (InterruptedException e) {
               e.printStackTrace();
            }
         }

         result = this.fingerResult;
      }

      return result;
   }

   @Override
   protected String getReaderMac() {
      // The phone's device ID from TelephonyManager serves as the reader identifier.
      return ((TelephonyManager)this.context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
   }

   @Override
   protected int getReaderType() {
      return 3;
   }

   public int getSerialState() {
      return this.state;
   }

   @Override
   public boolean handleDataWithCA(byte[] data, int length) {
      if(!super.handleDataWithCA(data, length)) {
         // Replies the parent did not handle are told apart by their first two bytes. Status -112
         // (0x90) becomes 0 and any other status is kept signed, e.g. 0x80 gives -128.
         if(Arrays.equals(cmd_update, Arrays.copyOf(data, 2))) {
            this.updateResult = data[2];
            if(data[2] == -112) {
               this.updateResult = 0;
            }
         } else if(Arrays.equals(this.fingerPrefix, Arrays.copyOf(data, 2))) {
            this.fingerResult = data[2];
            if(data[2] == -112) {
               this.fingerResult = 0;
            }
         } else if(length >= 3) {
            // Other replies over 1000 bytes are parsed as a card; shorter ones give an error item
            // from the unsigned third byte, e.g. 0x80 gives 128. Replies under 3 bytes are
            // ignored, and true is returned in every case.
            if(length > 1000) {
               this.retIDCard = new IDCardItem(data);
            } else {
               this.retIDCard = new IDCardItem(data[2] & 255);
            }
         }
      }

      return true;
   }

   protected void handleDataWithDM(byte[] data, int length) {
      LogUtils.i(length + " handleDataWithDM " + ByteUtils.formatData(data, 64));

      try {
         // On status 0x90 the payload is bytes 3 up to the last byte, which is dropped; length 8
         // gives bytes 3 to 6. A reply too short for index 2 is only printed.
         if(data[2] == -112) {
            this.writeResult = 0;
            if(length > 4) {
               this.replyData = Arrays.copyOfRange(data, 3, length - 1);
            }
         } else {
            this.writeResult = data[2];
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public int init(Context context, String ip, int port, String account, String password) {
      return this.init(context, ip, port, account, password, true);
   }

   public int init(Context context, String ip, int port, String account, String password, boolean flag) {
      // Passes the singleton instance to the parent's init.
      return super.init(instance, context, ip, port, account, password, flag);
   }

   public int openSerialPort() {
      // Defaults to /dev/ttyS3 at 115200 baud.
      return this.openSerialPort("/dev/ttyS3", 115200);
   }

   /**
    * Reopens only when the device, the rate or the open state differs. An unreadable or unwritable
    * node gets chmod 666 through su, with single quotes escaped for the shell. Failure sets 5 but
    * the open is still tried. A port already open is closed first. An exception from the
    * SerialPort constructor leaves state unchanged and returns 1 unless su already set 5.
    */
   public int openSerialPort(String device, int rate) {
      int result = 0;
      if(!device.equals(this.portName) || this.baudRate != rate || this.state != 2) {
         if(this.state == 2) {
            this.closeSerialPort();
         }
         this.portName = device;
         this.baudRate = rate;
         File file = new File(device);
         if(!file.canRead() || !file.canWrite()) {
            try {
               Process process = Runtime.getRuntime().exec("/system/bin/su");
               String quotedPath = file.getAbsolutePath().replace("'", "'\\''");
               String command = "chmod 666 '" + quotedPath + "'\nexit\n";
               process.getOutputStream().write(command.getBytes());
               process.getOutputStream().close();
               if(process.waitFor() != 0 || !file.canRead() || !file.canWrite()) {
                  result = 5;
               }
            } catch (Exception e) {
               LogUtils.e("su.waitFor " + e.getMessage());
               result = 5;
            }
         }

         try {
            LogUtils.i("device:" + file.getAbsolutePath() + ", baudrate:" + rate);
            this.serialPort = new SerialPort(file.getAbsolutePath(), rate);
            if(this.serialPort == null) {
               result = 1;
            } else {
               // Streams are set before the thread starts because its run loop returns at once
               // when inputStream is null.
               this.inputStream = this.serialPort.getInputStream();
               this.outputStream = this.serialPort.getOutputStream();
               this.readThread = new ReadThread(this);
               this.state = 2;
               this.readThread.start();
            }
         } catch (Exception e) {
            e.printStackTrace();
            if(result == 0) {
               result = 1;
            }
         }
      }

      return result;
   }

   public IDCardItem readCardWithSync() {
      return this.readCertWithNet();
   }

   public IDCardItem readCertWithNet() {
      this.retIDCard = null;
      // A nonzero code from connectAndInit replaces the item; on 0 the item is whatever the read
      // stored, starting from the timeout item connectAndInit set. notifyResult receives the same
      // item that is returned.
      int code = this.connectAndInit();
      if(code != 0) {
         this.retIDCard = new IDCardItem(code);
      }

      this.notifyResult(this.retIDCard);
      return this.retIDCard;
   }

   public IDCardItem readCertWithoutNet() {
      // readFlag and withoutNet are set only for this call and cleared before it returns.
      this.withoutNet = true;
      this.retIDCard = null;
      this.setInstance(this);
      int code = this.checkConAvailable();
      if(code != 0) {
         this.retIDCard = new IDCardItem(code);
      } else {
         this.readFlag = true;
         code = this.searchIDCardWithoutNet();
         LogUtils.i("searchIDCardWithoutNet " + code);
         // Search, select and read each continue only on 0 or 2; the first other code stops the
         // chain and is logged with its description. If no item was stored, one is built from the
         // last code.
         if(code == 0 || code == 2) {
            code = this.selectIDCardWithoutNet();
            LogUtils.i("selectIDCardWithoutNet " + code);
            if(code == 0 || code == 2) {
               code = this.readIDCardWihoutNet();
            } else {
               LogUtils.w("selectIDCardWithoutNet " + code + ", 描述:" + CardCode.errorCodeDescription(code));
            }
         } else {
            LogUtils.w("searchIDCardWithoutNet " + code + ", 描述:" + CardCode.errorCodeDescription(code));
         }
      }

      if(this.retIDCard == null) {
         this.retIDCard = new IDCardItem(code);
      }

      this.readFlag = false;
      this.withoutNet = false;
      return this.retIDCard;
   }

   @Override
   public int searchIDCardWithoutNet() {
      return super.searchIDCardWithoutNet();
   }
}
