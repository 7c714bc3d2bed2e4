package com.lanbedex.status;

/**
 * State of the device's data network.
 */
public interface StatusProvider {
   /**
    * True once a data connection is available, waiting a while for one where the device needs it.
    */
   public boolean awaitConnection();

   /**
    * True when the device is connected to a network now.
    */
   public boolean isConnected();

   /**
    * 0 no network, 1 mobile, 2 Wi-Fi.
    */
   public int getNetworkType();

   /**
    * The Wi-Fi MAC address, or null.
    */
   public String getLabel();
}
