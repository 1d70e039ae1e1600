package com.cyrelio.sdk;

class InitTask implements Runnable {
   final KaerReadClient client;
   final String text;
   final int number;
   final boolean flag;

   /**
    * Captures the init arguments so the call can be queued as a Runnable.
    */
   InitTask(KaerReadClient client, String text, int number, boolean flag) {
      this.client = client;
      this.text = text;
      this.number = number;
      this.flag = flag;
   }

   @Override
   public void run() {
      KaerReadClient.access$3100(this.client, this.text, this.number, this.flag);
   }
}
