/*
 * Service contract a host platform implements to give the shared code bitmaps, task scheduling,
 * connections, file and cache access, storage, device details and on-screen notices. The
 * implementation is registered in PlatformRegistry and fetched from there. AppProperties relies on
 * openAsset, getSdkLevel, openArchive and getUserAgent, and BasePresenter relies on post and
 * getSettings.
 */
package com.lanbedex.app.base;

import com.lanbedex.encryption.CipherEngine;
import com.lanbedex.status.StatusProvider;
import com.lanbedex.util.Logger;
import com.lanbedex.util.MessageProvider;
import com.lanbedex.util.PreferenceStore;
import compat.microedition.io.file.FileSink;
import jme.compat.io.HttpConnection;
import jme.compat.io.file.FileConnection;
import platform.io.file.store.DataStore;
import store.io.file.cache.CachedFile;

import java.io.IOException;
import java.io.InputStream;

public interface Platform {

   public Object createBitmap(byte blob[], int pos, int length);

   public Object schedule(Runnable task, long delay);

   /**
    * BasePresenter.scheduleAlert hands this a ShowMessageTask that shows the alert.
    */
   public boolean post(Runnable task);

   public HttpConnection openCache(String url);

   public HttpConnection openStorage(String url);

   public HttpConnection openResource(String url);

   public Object loadObject(String assetName);

   public InputStream wrapStream(InputStream in, long id) throws IOException;

   public CipherEngine getStats();

   public FileConnection openArchive(String url);

   /**
    * The cache entry at the path, or null if there is none.
    */
   public CachedFile findEntry(String path);

   public FileSink openSink(String path);

   public DataStore openStore(String path);

   public String getUserAgent();

   public PreferenceStore createPreferenceStore();

   public Logger createLogger();

   public PreferenceStore getPreferenceStore();

   public StatusProvider getStore();

   /**
    * AppProperties reads the on-device properties file only when this returns 3.
    */
   public int getSdkLevel();

   public String getModel();

   public String getBuild();

   public String getDeviceId2();

   public String getAppId();

   public String getName();

   public MessageProvider getSettings();

   public String getLocale();

   public boolean openUrl(String url);

   public byte[] getSignature();

   /**
    * AppProperties treats a null return as meaning there is no bundled properties file.
    */
   public InputStream openAsset(String filename);

   public void recycle(Object object);

   /**
    * Shows a short notice over whatever is on screen.
    */
   public void showToast(String message);

   public CarrierInfo getCarrierInfo();
}
