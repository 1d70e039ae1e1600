/*
 * Calls connectServer on the client with the stored ip, port and flag when run, so the connection
 * is made on whichever thread executes it.
 */
package com.cyrelio.sdk;

class InitTask implements Runnable {
   final KaerReadClient client;
   final String ip;
   final int port;
   final boolean flag;

   InitTask(KaerReadClient client, String ip, int port, boolean flag) {
      this.client = client;
      this.ip = ip;
      this.port = port;
      this.flag = flag;
   }

   @Override
   public void run() {
      this.client.connectServer(this.ip, this.port, this.flag);
   }
}
