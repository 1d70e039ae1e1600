/*
 * Applies websocket events to the KaerReadClient on the given looper, so the client's fields are
 * changed on that looper's thread.
 */
package com.cyrelio.sdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cyrelio.sdk.utils.LogUtils;
import com.cyrelio.websockets.WebSocketClient;

import java.io.IOException;

/**
 * Turns websocket events into client state on the given looper: open, close, error item and
 * incoming text.
 */
class ClientHandler extends Handler {
   final KaerReadClient client;

   public ClientHandler(KaerReadClient client, Looper looper) {
      super(looper);
      this.client = client;
   }

   @Override
   public void handleMessage(Message message) {
      super.handleMessage(message);
      switch(message.what) {
         case WebSocketClient.ONOPEN:
            LogUtils.i("websocket open");
            // Opening sets STATE and socketState to 2 and reports 1 to the callback before the
            // stored pending request and option are replayed.
            this.client.STATE = 2;
            if(this.client.clientCallback != null) {
               this.client.clientCallback.onConnectChange(1);
            }

            this.client.socketState = 2;
            this.client.replayPendingRequest(this.client.pendingRequest, this.client.pendingOption);
            break;
         case WebSocketClient.ONCLOSE:
            // Closing reports 2 and stops the worker thread, clearing the field; quitSafely lets
            // messages that are already due finish first.
            this.client.STATE = 0;
            LogUtils.i("websocket close");
            if(this.client.clientCallback != null) {
               this.client.clientCallback.onConnectChange(2);
            }

            if(this.client.workerThread != null) {
               this.client.workerThread.quitSafely();
               this.client.workerThread = null;
            }
            break;
         case WebSocketClient.ONERROR:
            // An error is returned to the caller as an item with code 3.
            this.client.returnData(new IDCardItem(3));
            break;
         case WebSocketClient.ONMESSAGE:
            try {
               // The text is handled here on the looper thread; an IOException from it is only
               // printed.
               String data = message.obj.toString();
               LogUtils.i("收到数据" + data);
               this.client.handleServerText(data);
            } catch (IOException e) {
               e.printStackTrace();
            }
      }

   }
}
