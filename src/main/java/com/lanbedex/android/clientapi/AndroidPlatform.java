/*
 * Connects the app's platform-neutral core to Android by registering one instance with
 * PlatformRegistry and answering its calls for threads, HTTP, files, images, storage and device
 * data. init must run first: it builds the instance, sends device and client details to
 * MspotDataHandler and may replace the default TLS socket factory. A single Handler is shared by
 * schedule, recycle, post and showToast, so all deferred work runs on the thread that called init.
 * Several values are created lazily and cached in fields: the files path, the message provider,
 * the status provider and the static proxy.
 */
package com.lanbedex.android.clientapi;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.lanbedex.app.base.AppProperties;
import com.lanbedex.app.base.CarrierInfo;
import com.lanbedex.app.base.Platform;
import com.lanbedex.app.base.PlatformRegistry;
import com.lanbedex.encryption.CipherEngine;
import com.lanbedex.data.handler.BaseHttpDataSource;
import com.lanbedex.data.handler.MspotDataHandler;
import com.lanbedex.status.StatusProvider;
import com.lanbedex.util.IOUtil;
import com.lanbedex.util.Logger;
import com.lanbedex.util.MessageProvider;
import com.lanbedex.util.PreferenceStore;
import com.lanbedex.android.clientapi.connection.AndroidContentChest;
import com.lanbedex.android.clientapi.connection.AndroidHttpConnection;
import com.lanbedex.android.clientapi.connection.AndroidHttpConnectionArchive;
import com.lanbedex.android.clientapi.crypto.RsaAesCipher;
import com.lanbedex.android.clientapi.network.AndroidNetworkManager;
import com.lanbedex.android.clientapi.util.AndroidLogger;
import com.lanbedex.android.clientapi.util.AndroidUtil;
import com.lanbedex.android.clientapi.util.SharedPreferencesStore;

import compat.microedition.io.file.FileSink;
import jme.compat.io.HttpConnection;
import jme.compat.io.file.FileConnection;
import platform.io.file.store.DataStore;
import store.io.file.cache.CachedFile;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * Final class with a private constructor, so init is the only way to create an instance.
 */
public final class AndroidPlatform implements Platform {
    private AndroidPlatform(Context context) {
        this.context = context;
        // A Handler built with no arguments binds to the calling thread's Looper, so init must be
        // called on a thread that has one, normally the main thread.
        this.handler = new Handler();
    }

    /**
     * Registers the platform that is used for system interaction and
     * configures the client information sent to the servers.
     */
    public static void init(Context ctx) {
        // The platform is registered before anything else, so code reached later through
        // PlatformRegistry can already find it.
        AndroidPlatform platform = new AndroidPlatform(ctx);
        PlatformRegistry.setPlatform(platform);

        TelephonyManager tm = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
        String carrier = tm.getNetworkOperatorName();
        String firmware = "Android " + Build.VERSION.RELEASE;
        String mdn = null;
        String country = null;
        // The phone number is read only when send_mdn is true; fake_mdn, if set, takes precedence
        // over the SIM's line number.
        if (AppProperties.getInstance().getBoolean("send_mdn", false)) {
            mdn = AppProperties.getInstance().getProperty("fake_mdn", null);
            String msisdn = tm.getLine1Number();

            mdn = (mdn != null) ? mdn : msisdn;
            // Only the last 10 characters are kept as mdn and anything before them becomes
            // country; for example, a 12-digit value gives a 2-digit country part, while a value
            // of 10 characters or fewer keeps country null.
            if (mdn != null && mdn.length() > 10) {
                country = mdn.substring(0, mdn.length() - 10);
                mdn = mdn.substring(mdn.length() - 10, mdn.length());
            }
        }

        // get the screen size
        Display display = ((WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();           
        int height = display.getHeight();
        int width = display.getWidth();
        // For example, a 480-wide, 800-high display gives "480x800".
        String screenSize = width + "x" + height;
        // Stays "?" if the package lookup fails.
        String clientVersion = "?";
        try {
            PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            clientVersion = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("AndroidPlatform", "init: exception occured while getting package info for version info", e);
        }

        MspotDataHandler.configure(Build.MODEL, carrier, clientVersion, firmware, mdn, screenSize, country);
        
        if (AppProperties.getInstance().getBoolean("trust_all_ssl", false)) {
            platform.allowAllSsl();
        }
    }

    private void allowAllSsl() {
        // No trust managers given: the platform's default ones check every server certificate.
        TrustManager[] trustManagers = null;
        SSLContext sc;

        try {
            sc = SSLContext.getInstance("TLS");
            sc.init(null, trustManagers, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (NoSuchAlgorithmException e) {
            Logger.error("AndroidPlatform", "allowAllSsl:", e);
        } catch (KeyManagementException e) {
            Logger.error("AndroidPlatform", "allowAllSsl:", e);
        }
    }

    @Override
    public final InputStream wrapStream(InputStream in, long contentLength) throws IOException {
        byte[] compressed = null;
        // A positive length gives a buffer of exactly that size to fill; zero or a negative
        // (unknown) length makes IOUtil.readBytes read until the stream ends.
        if (contentLength > 0) {
            compressed = new byte[(int)contentLength];
            IOUtil.readFully(in, compressed);
        } else {
            compressed = IOUtil.readBytes(in, 1024);
        }

        return new GZIPInputStream(new ByteArrayInputStream(compressed));
    }

    @Override
    public final Object schedule(Runnable runnable, long delay) {
        // The runnable itself becomes the cancel token, and null is returned when the Handler
        // refuses the post.
        return handler.postDelayed(runnable, delay) ? runnable : null;
    }

    @Override
    public final void recycle(Object token) {
        // Expects a token returned by schedule; removeCallbacks drops that runnable only if it has
        // not run yet.
        handler.removeCallbacks((Runnable)token);
    }

    @Override
    public final Object createBitmap(byte[] data, int offset, int length) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, offset, length);
        if (bitmap == null) {
            Logger.warn("AndroidPlatform", "createImage: returning null bitmap.");
            // BitmapFactory returns null for data it cannot decode, and that null is passed on to
            // the caller.
            return null;
        }

        return new BitmapDrawable(bitmap);
    }

    @Override
    public final String getAppId() {
        // The internal files directory path is looked up once and cached with a trailing slash.
        if (filesDir == null) {
            filesDir = this.context.getFilesDir().getAbsolutePath() + "/";
        }
        return filesDir;
    }

    @Override
    public final boolean post(Runnable run) {
        boolean posted = false;
        // On the main thread the runnable runs at once and the result is always true; on any other
        // thread it is queued on the shared Handler.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            run.run();
            posted = true;
        } else {
            posted = handler.post(run);
        }
        return posted;
    }

    @Override
    public final boolean openUrl(String url) {
        // A null url does nothing but still returns true; false is returned only when no activity
        // can handle the URI.
        if (url != null) {
            final Uri uri = Uri.parse(url);
            try {
                // FLAG_ACTIVITY_NEW_TASK is required because the stored Context may not be an
                // Activity.
                Intent intent = new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                Logger.error("AndroidPlatform", "launchUrl: can't start activity for URL: " + url);
                return false;
            }
        }
        return true;
    }

    private HttpConnection openConnection(String url, Proxy proxy) {
        try {
            URL addr = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) ((proxy != null) ? addr.openConnection(proxy) : addr.openConnection());
            // Both the connect and the read timeout are 30 seconds.
            conn.setConnectTimeout(30 * 1000);
            conn.setReadTimeout(30 * 1000);
            if (Logger.isDebugEnabled()) {
                Logger.debug("AndroidPlatform", "openHttpConnection: uri = " + addr);
            }
            if (url.startsWith(BaseHttpDataSource.HTTPS_PREFIX)
                    && AppProperties.getInstance().getBoolean("trust_all_ssl", false)) {
                ((HttpsURLConnection) conn).setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
            }
            return AndroidHttpConnection.wrap(conn);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Rethrows the given throwable unchanged, including checked exceptions.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable leaves as it is; the
        // RuntimeException return type lets callers write "throw sneakyThrow(e)" to satisfy the
        // compiler.
        throw (T) thrown;
    }

    @Override
    public final HttpConnection openResource(String url) {
        // Connects directly, without the WAP proxy used by openStorage.
        return openConnection(url, null);
    }

    @Override
    public final String getUserAgent() {
        // Returns the root path of external storage, followed by a slash.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
    }

    @Override
    public final HttpConnection openCache(String url) {
        return AndroidContentChest.open(url, context);
    }

    @Override
    public final PreferenceStore createPreferenceStore() {
        return new SharedPreferencesStore(context);
    }

    @Override
    public final PreferenceStore getPreferenceStore() {
        // Each call creates a new SharedPreferencesStore, and nothing is cached.
        return createPreferenceStore();
    }

    /**
     * Shared by all instances and set once wap_proxy has been parsed; volatile so other threads
     * see it once it is stored.
     */
    private static volatile Proxy cachedProxy;

    @Override
    public final Logger createLogger() {
        return new AndroidLogger();
    }

    @Override
    public final HttpConnection openStorage(String url) {
        Proxy proxy = null;
        // Once a proxy is cached, later calls skip parsing; if none was made, the property is read
        // again on every call.
        if ((proxy = cachedProxy) == null) {
            // On a device named "generic" no proxy is built and the connection is direct.
            if (!Build.DEVICE.equals("generic")) {
                String wap = AppProperties.getInstance().getProperty("wap_proxy", null);
                int index = -1;
                if (wap != null && wap.length() > 0) {
                    String addr = wap;
                    int port = 80;
                    // "host:8080" gives host "host" and port 8080; with no colon the whole value
                    // is the host and the port is 80; a port that is not a number makes parseInt
                    // throw NumberFormatException.
                    if ((index = wap.indexOf(':')) != -1) {
                        addr = wap.substring(0, index);
                        port = Integer.parseInt(wap.substring(index + 1));
                    }
                    proxy = cachedProxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(addr, port));
                } else {
                    // A missing or empty wap_proxy logs this warning, and the connection then goes
                    // out without a proxy.
                    Logger.warn("AndroidPlatform", "makeWapProxy: cannot make proxy because the value of the wap_proxy property is bad: " + wap);
                }
            }
        }

        return openConnection(url, proxy);
    }

    @Override
    public final FileConnection openArchive(String uri) {
        return AndroidHttpConnectionArchive.open(new File(uri));
    }

    @Override
    public final CachedFile findEntry(String path) {
        File file = new File(path);
        // Returns null for a path that does not exist, unlike openArchive, openSink and openStore,
        // which open the File whether or not it exists.
        return file.exists() ? AndroidHttpConnectionArchive.open(file) : null;
    }

    @Override
    public final FileSink openSink(String path) {
        return AndroidHttpConnectionArchive.open(new File(path));
    }

    @Override
    public final DataStore openStore(String path) {
        return AndroidHttpConnectionArchive.open(new File(path));
    }

    @Override
    public final void showToast(final String message) {
        // Routed through post so the Toast is always created on the Handler's thread, or at once
        // when already on the main thread.
        post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The flags come from the carrier_flags property (a decimal number, 0 when absent).
     */
    @Override
    public final CarrierInfo getCarrierInfo() {
        // Parsed on every call; a value that is not a decimal number makes parseInt throw
        // NumberFormatException.
        final int flags = Integer.parseInt(AppProperties.getInstance().getProperty("carrier_flags", "0"));
        return new CarrierInfo() {
            @Override
            public int getFlags() {
                return flags;
            }
        };
    }

    /**
     * Lazily creates the message provider (AndroidUtil)
     */
    @Override
    public final MessageProvider getSettings() {
        // The field is read once into a local, so the value returned is the one that was checked
        // or created.
        AndroidUtil storage = this.storage;
        if (storage == null) {
            storage = new AndroidUtil();
            this.storage = storage;
        }
        return storage;
    }

    /**
     * Lazily creates the status provider (AndroidNetworkManager)
     */
    @Override
    public final StatusProvider getStore() {
        AndroidNetworkManager networkManager = this.networkManager;
        if (networkManager == null) {
            networkManager = new AndroidNetworkManager(context);
            this.networkManager = networkManager;
        }
        return networkManager;
    }

    @Override
    public final InputStream openAsset(String file) {
        try {
            return context.getResources().getAssets().open(file);
        } catch (IOException e) {
            // A missing or unreadable asset is logged and returns null rather than throwing.
            android.util.Log.e("AndroidPlatform", "getResourceAsInputStream: could not load resource " + file, e);
            return null;
        }
    }

    /// MISC PLATFORM-SPECIFIC OPERATIONS ///
    @Override
    public final Object loadObject(String path) {
        final Bitmap bitmap = BitmapFactory.decodeFile(path);
        // A file that is missing or cannot be decoded gives null.
        return (bitmap == null) ? null : new BitmapDrawable(bitmap);
    }

    @Override
    public final String getLocale() {
        // Returns the SIM's line number as reported by TelephonyManager, which may be null.
        return ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
    }

    @Override
    public final int getSdkLevel() {
        // Maps the external storage state to a level: 3 when mounted and writable, 2 when present
        // but not usable right now, 1 in any other state.
        final String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            return 3;
        } else if (Environment.MEDIA_CHECKING.equals(state)
                   || Environment.MEDIA_SHARED.equals(state)
                   || Environment.MEDIA_UNMOUNTED.equals(state)) {
            // The media is present but not available right now
            return 2;
        } else {
            // Something else is wrong. It may be one of many other states, but all we need
            // to know is we can neither read nor write
            return 1;
        }
    }

    @Override
    public final CipherEngine getStats() {
        // Returns the shared RsaAesCipher instance rather than creating a new one.
        return RsaAesCipher.getInstance();
    }

    @Override
    public final String getDeviceId2() {
        // The first non-null source wins: a non-empty test_client_id property, then the telephony
        // device id, then Build.SERIAL or ANDROID_ID depending on the Android version, then the
        // status provider's label.
        String id = AppProperties.getInstance().getProperty("test_client_id", null);
        if (id == null || id.length() <= 0) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            id = tm.getDeviceId();
            if (id == null) {
                if (AndroidUtil.isGingerbreadOrLater) {
                    id = Build.SERIAL;
                } else if (AndroidUtil.isFroyoOrLater) {
                    ContentResolver resolver = context.getContentResolver();
                    id = Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID);
                }
            }
            if (id == null) {
                // Goes through the registry, which returns the instance registered in init, so
                // this is the lazily created AndroidNetworkManager.
                id = PlatformRegistry.getPlatform().getStore().getLabel();
            }
        }
        return id;
    }

    @Override
    public final String getModel() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }

    @Override
    public final String getBuild() {
        String build = null;
        // On releases older than both version checks this returns null.
        if (AndroidUtil.isGingerbreadOrLater) {
            build = Build.SERIAL;
        } else if (AndroidUtil.isFroyoOrLater) {
            ContentResolver cr = context.getContentResolver();
            build = Settings.Secure.getString(cr, Settings.Secure.ANDROID_ID);
        }
        return build;
    }

    @Override
    public final byte[] getSignature() {
        PackageManager pm = context.getPackageManager();
        // Scans every installed package to find this app's own entry.
        List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_SIGNATURES);
        String signature = "";
        if (packages != null) {
            for (int i = 0; i < packages.size(); i++) {
                PackageInfo packageInfo = packages.get(i);
                if (context.getPackageName().equals(packageInfo.packageName)) {
                    Signature[] signatures = packageInfo.signatures;
                    if (signatures != null && signatures.length > 0) {
                        // If several signatures are present, the last one in the array is the one
                        // used.
                        for (Signature sig : signatures) {
                            signature = sig.toCharsString();
                        }
                    }
                }
            }
        }
        // When no signature is found, the result is an empty byte array.
        return signature.getBytes();
    }

    @Override
    public final String getName() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Returns the SIM operator code from TelephonyManager.
        return tm.getSimOperator();
    }

    private final Context context;

    private String filesDir;

    /**
     * Bound to the thread that called init; used by schedule, recycle and post.
     */
    private final Handler handler;

    /**
     * Created lazily by getSettings.
     */
    private AndroidUtil storage;

    /**
     * Created lazily by getStore with the stored Context.
     */
    private AndroidNetworkManager networkManager;
}
