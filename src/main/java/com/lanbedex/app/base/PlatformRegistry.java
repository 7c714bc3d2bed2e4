/*
 * Holds the one Platform shared by all code; getPlatform returns null until setPlatform runs.
 */
package com.lanbedex.app.base;

public final class PlatformRegistry {
   private static Platform platform;

   public static Platform getPlatform() {
      return platform;
   }

   public static void setPlatform(Platform platform) {
      PlatformRegistry.platform = platform;
   }

}
