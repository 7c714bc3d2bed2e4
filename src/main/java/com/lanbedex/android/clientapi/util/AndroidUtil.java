package com.lanbedex.android.clientapi.util;

import android.os.Build;
import android.util.Log;

import com.lanbedex.util.Logger;
import com.lanbedex.util.MessageProvider;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

/**
 * Provides a set of common constants and utility methods for Android platform.
 */
public final class AndroidUtil implements MessageProvider {

    public static byte[] keyBytes =
            { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };

    /**
     * The SDK level of the platform, detected once when the class is loaded.
     */
    private static final int sdkVersion = detectSdkVersion();
    private static boolean isCupcakeOrLater = sdkVersion >= 3;
    private static boolean isDonutOrLater = sdkVersion >= 4;
    /** For API level 5 and later. */
    public static final boolean isEclairOrLater = sdkVersion >= 5;
    /** For API level 8 and later. */
    public static final boolean isFroyoOrLater = sdkVersion >= 8;
    /** For API level 9 and later. */
    public static final boolean isGingerbreadOrLater = sdkVersion >= 9;
    /** For API level 11 and later. */
    public static final boolean isHoneycombOrLater = sdkVersion >= 11;

    // Shared formatter; every use is synchronized on it.
    private final Formatter formatter = new Formatter(new StringBuilder(), Locale.getDefault());

    /**
     * Returns the SDK level of the platform, or 3 if the level could not be
     * read.
     * 
     * @return the SDK level.
     */
    public static final int getSdkVersion() {
        // Fixed when the class loads.
        return sdkVersion;
    }

    /**
     * Reads Build.VERSION.SDK_INT, falling back to 3 when the field does not
     * exist.
     * 
     * @return int
     */
    private static int detectSdkVersion() {
        try {
            // Before API 4 this field does not exist, so the access throws an Error, caught here
            // as Throwable, and 3 is returned.
            return Build.VERSION.SDK_INT;
        } catch (Throwable t) {
            Log.d("AndroidUtil", "getPlatformVersion: "
                    + "no Build.VERSION.SDK_INT field, must be pre-Donut release");
            return 3;
        }
    }

    /**
     * Computes a Hexidecimal string representing an MD5 digest
     * 
     * @param input
     *            payload we wish to know the MD5 of
     * @return a string of hex digits representing the 128 bit MD5 calculation
     */
    @Override
    public final String getString(String input) {
        MessageDigest messageDigest = null;

        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException exception) {
            Logger.error("AndroidUtil", "md5: md5 appears not to be supported", exception);
            throw new RuntimeException(exception);
        }
        // getBytes uses the platform default charset, so non-ASCII input hashes according to that
        // charset.
        final byte[] messageDigestBytes = messageDigest.digest(input.getBytes());
        // Signum 1 makes the digest read as a non-negative number. toString(16) drops leading
        // zeros.
        final BigInteger number = new BigInteger(1, messageDigestBytes);

        String hash = number.toString(16);
        // Left-pads to 32 hex digits (128 bits). For example, a digest whose first byte is 0x0a
        // yields 31 digits and gets one "0".
        while (hash.length() < 32) {
            hash = "0" + hash;
        }
        return hash;
    }

    /**
     * Allows us to use the platform format method to display a byte + data,
     * such as "%02x"
     * 
     * @param the
     *            format operator to use, such as "%02x"
     * @param o
     *            the data to be formatted (see current android doc signature)
     */
    @Override
    public final String getFormattedString(String formatOp, Object o) {
        if (o instanceof Date) {
            // A Date is turned into a locale string first, so the format operator must accept a
            // string, such as %s.
            o = ((Date) o).toLocaleString();
        }

        final Formatter formattedResults = this.formatter;
        // One Formatter is shared by all calls. Its builder is emptied before each use, and the
        // lock keeps concurrent calls from mixing output.
        synchronized (formattedResults) {
            StringBuilder result = (StringBuilder) formattedResults.out();
            result.setLength(0); // empty
            return formattedResults.format(formatOp, o).toString();
        }
    }

    /**
     * Allows us to use the platform format method to display a byte + data,
     * such as "%02x"
     * 
     * @param the
     *            format operator to use, such as "%02x"
     * @param o1
     *            the data to be formatted (see current android doc signature)
     * @param o2
     *            the data to be formatted (see current android doc signature)
     */
    @Override
    public final String getFormattedString(String formatOp, Object o1, Object o2) {
        if (o1 instanceof Date) {
            o1 = ((Date) o1).toLocaleString();
        }
        if (o2 instanceof Date) {
            o2 = ((Date) o2).toLocaleString();
        }

        final Formatter formattedResults = this.formatter;
        synchronized (formattedResults) {
            StringBuilder result = (StringBuilder) formattedResults.out();
            result.setLength(0); // empty
            return formattedResults.format(formatOp, o1, o2).toString();
        }
    }

    /**
     * Allows us to use the platform format method to display a byte + data,
     * such as "%02x"
     * 
     * @param the
     *            format operator to use, such as "%02x".
     * @param o
     *            the data to be formatted (see current android doc signature)
     */
    @Override
    public final String getFormattedString(String formatOp, Object[] o) {
        // Dates are replaced in the caller's array itself. A null array throws
        // NullPointerException.
        for (int i = o.length - 1; i >= 0; --i) {
            if (o[i] instanceof Date) {
                o[i] = ((Date) o[i]).toLocaleString();
            }
        }

        final Formatter formattedResults = this.formatter;
        synchronized (formattedResults) {
            StringBuilder result = (StringBuilder) formattedResults.out();
            result.setLength(0); // empty
            // The array is passed as the varargs array, so each element becomes one argument.
            return formattedResults.format(formatOp, o).toString();
        }
    }

    /**
     * Trims the string and splits it around matches of the regular expression.
     * 
     * @param original
     *            the string to split
     * @return String[] array of strings, null is never returned
     */
    @Override
    public final String[] getStringArray(String original, String regex) {
        // Trimming first avoids an empty first element from leading whitespace. split also drops
        // trailing empty strings, and null input throws.
        original = original.trim();
        return original.split(regex);
    }

    /**
     * Convenience method for URL encoding a string. This method URL encodes
     * some string based on UTF-8 character encoding.
     * 
     * @return a URL encoded string
     */
    @Override
    public final String getOptionalString(String value) {
        String urlEncoded;
        try {
            // Form encoding: a space becomes "+", not "%20".
            urlEncoded = URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException exception) {
            Logger.error("AndroidUtil", "urlEncode: UTF-8 appears not to be supported",
                    exception);
            throw new RuntimeException(exception);
        }
        return urlEncoded;
    }

}
