/*
 * Fetches a license and decodes it into MoviesAppBase.sharedTable before normal delegation.
 * handleMessage must run first: it derives licenseSecret from the bundled asset combined with
 * SubscriptionController.encryptedPayload, loads the key pair when needed, and sends the Base64 IV
 * and a fixed revision as headers. onRead buffers the body, takes the bytes between the license
 * tags, parses them with the secret and key, then calls DelegatingDataHandler.onRead. The delegate
 * request type is 81.
 */
package com.lanbedex.api.requests;

import com.lanbedex.app.base.PlatformRegistry;
import com.lanbedex.crypto.SecretSplitter;
import com.lanbedex.message.MessageHandler;
import com.lanbedex.util.Base642;
import com.lanbedex.util.ByteUtils;
import com.lanbedex.util.IOUtil;
import com.lanbedex.util.Logger;
import com.lanbedex.club.text.MoviesAppBase;
import com.lanbedex.app.model.License;
import com.lanbedex.subscription.passcode.SubscriptionController;

import jme.compat.io.HttpConnection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class LicenseDataHandler extends DelegatingDataHandler {
  private static final String TAG = "LicenseDataHandler";
  /**
   * Both null until the first app.loadKeys call in either method, then kept for this handler.
   */
  private byte[] cipherKey = null;
  private byte[] cipherIv = null;
  private static String LICENSE_START_TAG = "<license>";
  private static String LICENSE_END_TAG = "</license>";
  private static String REVISION_HEADER = "X_MSPOT_REVISION";
  private static String PERSONAL_HEADER = "X_MSPOT_PERSONAL";
  private byte[] licenseSecret;
  final private MoviesAppBase app;

  public LicenseDataHandler(MoviesAppBase store, MessageHandler messageHandler, int type) {
    super(messageHandler, 81);
    app = store;
  }

  @Override
  public final void onRead(HttpConnection http, InputStream input) {
    // A negative content length reads 4096-byte chunks until end of stream; a known length stops
    // once used up, so 5000 bytes asks for 4096, then 904. A read error keeps what was buffered.
    long remaining = http.getContentLength();
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    try {
      byte[] chunk = new byte[4096];
      while (remaining != 0) {
        int want = remaining < 0 || remaining > chunk.length ? chunk.length : (int) remaining;
        int n = input.read(chunk, 0, want);
        if (n < 0) {
          break;
        }
        buffer.write(chunk, 0, n);
        if (remaining > 0) {
          remaining -= n;
        }
      }
    } catch (IOException e) {
      Logger.error(TAG, e);
    }
    byte[] licenseResponse = buffer.toByteArray();
    new String(licenseResponse);
    byte[] mac;
    int start = ByteUtils.indexOfSequence(licenseResponse, LICENSE_START_TAG.getBytes());
    int end = ByteUtils.indexOfSequence(licenseResponse, LICENSE_END_TAG.getBytes());
    if (start >= 0 && end > 0) {
      // Skips the nine characters of the opening tag: for <license>AB</license> start becomes 9,
      // end is 11, and AB is copied. Without both tags sharedTable is left unchanged.
      start += LICENSE_START_TAG.length();
      mac = new byte[end - start];
      System.arraycopy(licenseResponse, start, mac, 0, mac.length);
    } else {
      mac = null;
    }

    if (mac != null) {
      if( cipherKey == null ) {
        byte[][] pair = app.loadKeys(1024);
        cipherKey = pair[0];
        cipherIv = pair[1];
      }
      MoviesAppBase.sharedTable = License.parseLicense(mac, licenseSecret, cipherKey);

      if (MoviesAppBase.sharedTable == null)
        Logger.error(TAG, "Parsed License failed");
      else {
        Logger.error(TAG, "Parsed License succeed");
        Logger.error("LOG_TAG", MoviesAppBase.sharedTable.toString());
      }
    }

    super.onRead(http, input);
  }

  @Override
  public final boolean handleMessage(HttpConnection http) {
    super.handleMessage(http);
    try {
      InputStream asset = PlatformRegistry.getPlatform().openAsset("binpee");
      byte[] assetBytes = null;
      int pass = 1;
      // reread the asset with a growing length until nothing is left unread
      while (asset.available() > 0) {
        assetBytes = IOUtil.readBytes(asset, asset.available() * pass);
        if (asset.available() > 0) {
          asset.reset();
        }
        pass++;
      }
      byte[] iv = MoviesAppBase.getInstance2().transformKey(
        SecretSplitter.combine(assetBytes, SubscriptionController.encryptedPayload));
      licenseSecret = iv;

      if( cipherIv == null) {
        byte[][] ivi = app.loadKeys(1024);
        cipherKey = ivi[0];
        cipherIv = ivi[1];
      }

      String clear = new String(Base642.encode(cipherIv));
      http.setRequestProperty(PERSONAL_HEADER, clear);
      http.setRequestProperty(REVISION_HEADER, "0000");

    } catch (Throwable e) {
      // sneakyThrow never returns; throw only tells the compiler this path ends, and any
      // throwable, checked or not, leaves handleMessage unchanged.
      throw sneakyThrow(e);
    }
    return true;
  }

  /** Rethrows the given throwable unchanged, checked or not. */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

}
