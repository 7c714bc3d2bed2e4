/*
 * Loads application settings once into a shared Properties object and answers typed lookups on it.
 * getInstance first reads the bundled asset through the platform, then, on SDK level 3 only, loads
 * the device file on top, so its keys replace the asset's. Any IOException is logged and the
 * instance is still built from whatever was loaded, so later calls never retry. getBoolean,
 * getRequired and getProperty all read that one table.
 */
package com.lanbedex.app.base;

import com.lanbedex.util.IOUtil;
import com.lanbedex.util.Logger;
import jme.compat.io.file.FileConnection;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * PROPERTIES_PATH is built from the registered platform's user agent when the class initializes,
 * so PlatformRegistry.setPlatform must run first or initialization fails with a
 * NullPointerException.
 */
public final class AppProperties {
   private static AppProperties instance;
   /**
    * Name of the properties file.
    */
   private static final String NAME = "application.properties";
   /**
    * Full path to properties file on device.
    */
   private static final String PROPERTIES_PATH = PlatformRegistry.getPlatform().getUserAgent()
                                                 + NAME;
   private static String TRUE_VALUE = "true";

   private final Properties properties;
   private boolean loadedFromFile = false;
   
   private AppProperties(Properties props) {
      properties = props;
   }

   public final boolean getBoolean(String key, boolean defaultValue) {
      boolean val;
      Properties p = this.properties;
      if (p.containsKey(key)) {
         // Only the exact, case-sensitive value "true" gives true; a present key holding "True" or
         // "1" gives false, not the default.
         val = TRUE_VALUE.equals(p.getProperty(key));
      }
      else {
         val = defaultValue;
      }
      return val;
   }

   public static final AppProperties getInstance() {

      if (instance == null) {
         Platform platform = PlatformRegistry.getPlatform();

         Properties props = new Properties();
         InputStream in = null;
         FileConnection connection = null;
         boolean loadedFromFile = false;
         try {
            InputStream resourceIn = platform.openAsset(NAME);
            if (resourceIn != null) {
               props.load(resourceIn);
               IOUtil.closeInputStream(resourceIn);
            }

            // only this platform type also reads the properties file from the device
            if (platform.getSdkLevel() == 3) {
               // Loads into the same Properties, so for a key found in both sources the device
               // file's value wins.
               connection = platform.openArchive(PROPERTIES_PATH);
               if (connection.exists() && connection.canRead()) {
                  in = connection.openInputStream();
                  props.load(in);
                  loadedFromFile = true;
               }
            }
         }
         catch (IOException e) {
            try {
               // If the logger itself throws, the message goes to standard output along with the
               // original stack trace.
               Logger.error("MspotProperties", "getInstance: could not load properties " + NAME, e);
            }
            catch (Throwable t) {
               System.out.println("MspotProperties getInstance: logger is null!");
               e.printStackTrace();
            }
         }
         finally {
            IOUtil.closeInputStream(in);
            IOUtil.closeConnection(connection);
         }
         instance = new AppProperties(props);
         // True only when the device file existed, was readable and loaded without an IOException.
         instance.loadedFromFile = loadedFromFile;
      }
      return instance;
   }

   public final String getRequired(String name) {
      String value;
      Properties p = properties;
      // Properties holds no null values, so a missing key is the only case that throws.
      if (p.containsKey(name)) {
         value = p.getProperty(name);
      }
      else {
         throw new IllegalStateException("no value found for the required property " + name);
      }

      return value;
   }

   public final String getProperty(String name, String defaultValue) {
      return this.properties.getProperty(name, defaultValue);
   }
}
