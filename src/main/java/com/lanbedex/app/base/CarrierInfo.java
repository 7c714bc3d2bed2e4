package com.lanbedex.app.base;

/**
 * What the platform knows of the carrier's configuration.
 */
public interface CarrierInfo {
   /**
    * Bit 0: streams are played straight from their links, without the local proxy.
    */
   public int getFlags();
}
