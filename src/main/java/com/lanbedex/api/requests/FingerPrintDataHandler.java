/*
 * Adds an encrypted device fingerprint header to each outgoing request, then lets the base handler
 * continue with the connection. buildFingerprint packs these into one fixed-size buffer:
 * identifying values from UrlFactory, SHA-256 digests of two files on the device, and a block of
 * root-indicator flags. It then encrypts the buffer with a password rebuilt from an asset and a
 * key array, and Base64-encodes the result. readFileDigest and sha256 supply the digests.
 */
package com.lanbedex.api.requests;

import com.lanbedex.app.base.PlatformRegistry;
import com.lanbedex.crypto.SecretSplitter;
import com.lanbedex.encryption.CipherEngine;
import com.lanbedex.encryption.EncryptionException;
import com.lanbedex.data.handler.MspotDataHandler;
import com.lanbedex.message.MessageHandler;
import com.lanbedex.util.Base642;
import com.lanbedex.util.ByteUtils;
import com.lanbedex.util.IOUtil;
import com.lanbedex.util.Logger;
import com.lanbedex.club.text.MoviesAppBase;
import jme.compat.io.HttpConnection;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class FingerPrintDataHandler extends MspotDataHandler
{
    public FingerPrintDataHandler(final MessageHandler listener) {
        super(listener);
    }

    private static String buildFingerprint() {
        // fp.array() later returns the whole 256-byte backing array, so the cipher always receives
        // 256 bytes and any space the fields leave unfilled stays zero.
        final ByteBuffer fp = ByteBuffer.allocate(256);
        fp.put(UrlFactory.appName().getBytes());
        fp.put(UrlFactory.credentialBytes());
        fp.put(sha256(UrlFactory.secretBytes()));
        final byte[] appHash = readFileDigest("/data/app/com.lanbedex.android.moviesClub.apk");
        if (appHash != null) {
            fp.put(appHash);
        }
        else {
            // The placeholder is 32 ASCII zeros, the same length as a SHA-256 digest, so later
            // fields keep their offsets whether or not the file was hashed.
            fp.put("00000000000000000000000000000000".getBytes());
        }
        final byte[] frameworkHash = readFileDigest("/system/framework/framework.jar");
        if (frameworkHash != null) {
            fp.put(frameworkHash);
        }
        else {
            fp.put("00000000000000000000000000000000".getBytes());
        }
        // Root indicators, one flag per binary, padded with "1" up to 40 bytes
        final ByteBuffer suBuf = ByteBuffer.allocate(40);
        // Each check writes one byte: '1' if the binary exists at either path, '0' otherwise. For
        // example, only /sdcard/su present gives "100", and the loop below adds 37 more '1' bytes.
        suBuf.put(new File("/system/bin/su").exists() ? "1".getBytes() : (new File("/sdcard/su").exists() ? "1".getBytes() : "0".getBytes()));
        suBuf.put(new File("/system/bin/superuser").exists() ? "1".getBytes() : (new File("/sdcard/superuser").exists() ? "1".getBytes() : "0".getBytes()));
        suBuf.put(new File("/system/app/Superuser.apk").exists() ? "1".getBytes() : (new File("/sdcard/Superuser.apk").exists() ? "1".getBytes() : "0".getBytes()));
        int n = suBuf.position();
        while (n < 40) {
            suBuf.put("1".getBytes());
            ++n;
        }
        fp.put(suBuf.array());
        fp.put(ByteUtils.repeatSevens(71).getBytes());
        final CipherEngine cipher = PlatformRegistry.getPlatform().getStats();
        final InputStream is = PlatformRegistry.getPlatform().openAsset("binef");
        byte[] combined = null;
        int multiplier = 1;
        try {
            // Each pass reads is.available() times the multiplier. If bytes remain, the stream is
            // reset and the next pass asks for a larger multiple, so combined holds the last pass.
            // An empty stream leaves combined null.
            while (is.available() > 0) {
                combined = IOUtil.readBytes(is, is.available() * multiplier);
                if (is.available() > 0) {
                    is.reset();
                }
                ++multiplier;
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            IOUtil.closeInputStream(is);
        }
        // An IOException above is only printed, so the password is built from whatever combined
        // holds at this point.
        final String password = new String(SecretSplitter.combine(combined, MoviesAppBase.keyBytes));
        byte[] passData;
        try {
            // An EncryptionException makes buildFingerprint return null instead of an encoded
            // string.
            passData = cipher.transform(1, 1, 1, password.getBytes(), fp.array());
        }
        catch (EncryptionException e) {
            Logger.error("FingerPrintDataHandler", e);
            return null;
        }
        return new String(Base642.encode(passData));
    }

    /**
     * Reads the whole file into memory and returns its SHA-256 digest. It returns null when the
     * file is missing, cannot be opened, is longer than Integer.MAX_VALUE bytes, or fails to read.
     */
    private static byte[] readFileDigest(final String path) {
        final File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        FileInputStream fileIs;
        try {
            fileIs = new FileInputStream(file);
        }
        catch (FileNotFoundException e) {
            Logger.error("FingerPrintDataHandler", e);
            return null;
        }
        // This check guards the int cast below, since a Java array cannot hold more than
        // Integer.MAX_VALUE bytes.
        if (file.length() > 2147483647L) {
            IOUtil.closeInputStream(fileIs);
            return null;
        }
        final byte[] dataBuf = new byte[(int)file.length()];
        final DataInputStream dataIs = new DataInputStream(fileIs);
        try {
            dataIs.readFully(dataBuf);
        }
        catch (IOException e) {
            Logger.error("FingerPrintDataHandler", e);
            return null;
        }
        finally {
            IOUtil.closeInputStream(dataIs);
        }
        return sha256(dataBuf);
    }

    /**
     * Any exception is caught and the still-null digest returned, so callers receive null when
     * hashing fails.
     */
    private static byte[] sha256(final byte[] input) {
        byte[] digest = null;
        try {
            final MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(input);
            digest = md.digest();
            return digest;
        }
        catch (Exception ex) {
            return digest;
        }
    }

    @Override
    public boolean handleMessage(final HttpConnection conn) {
        // The header is set before delegating, so it is already on the connection when the base
        // handler proceeds.
        conn.setRequestProperty("X_MSPOT_FINGERPRINT", buildFingerprint());
        return super.handleMessage(conn);
    }
}
