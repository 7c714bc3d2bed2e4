/*
 * Parses a license byte array into a key of KEY_LENGTH bytes and a list of Profile entries.
 * parseLicense optionally runs the input through decryptBytes with the signature key and then the
 * license key, copies the first KEY_LENGTH bytes as the key and hands the remainder to
 * Profile.parseProfiles. findProfile then looks entries up by id, and toString lists them.
 */
package com.lanbedex.app.model;

import com.lanbedex.encryption.EncryptionUtils;
import com.lanbedex.util.Base642;
import com.lanbedex.util.Logger;
import java.util.Iterator;
import java.util.List;

public final class License {

    public static int KEY_LENGTH = 16;
    /**
     * Computed once at class load, giving 34 for a KEY_LENGTH of 16: the key plus one smallest
     * profile entry; changing KEY_LENGTH later leaves it unchanged.
     */
    private static int MIN_LENGTH = (KEY_LENGTH * 2) + 2;
    private static String LOG_TAG = "MspotLicense";

    /**
     * Set only by the private constructor, which parseLicense calls only with a non-null list.
     */
    private List profiles;
    public byte[] licenseKey;

    private License(byte[] licenseKey, List profiles) {
        this.licenseKey = licenseKey;
        this.profiles = profiles;
    }

    public static License parseLicense(byte[] encryptedLicense, byte[] licenseKey, byte[] signatureKey) {
        byte[] unencryptedLicense = null;
        if (signatureKey != null) {
            unencryptedLicense = decryptBytes(encryptedLicense, signatureKey);
        } else {
            unencryptedLicense = encryptedLicense;
        }
        
        if (licenseKey != null) {
            unencryptedLicense = decryptBytes(unencryptedLicense, licenseKey);
        }
        
        // Shortest accepted layout, 34 bytes: key at 0-15, id byte at 16, comma at 17, profile key
        // at 18-33.
        if (unencryptedLicense == null || unencryptedLicense.length < MIN_LENGTH) {
            return null;
        }

        byte[] licenseBytes = new byte[KEY_LENGTH];
        System.arraycopy(unencryptedLicense, 0, licenseBytes, 0, KEY_LENGTH);
        // Profile parsing starts right after the key; a null result means an entry was malformed,
        // and the whole license is rejected.
        List profiles = Profile.parseProfiles(unencryptedLicense, KEY_LENGTH);
        if (profiles != null) {
            return new License(licenseBytes, profiles);
        }
        
        return null;
    }

    private static byte[] decryptBytes(byte[] bytesToDecrypt, byte[] privateKey) {
        byte[] unencryptedBytes = null;
        if (privateKey != null) {

            unencryptedBytes = EncryptionUtils.encryptChunks(bytesToDecrypt, privateKey);
            Logger.error(LOG_TAG, "ClearBytes:" + unencryptedBytes.length);
        } else {
            Logger.error(LOG_TAG, "No Private Key Present Not Decrypting!");
        }
        return unencryptedBytes;
    }

    /**
     * Linear search by profileId returning the first match or null; a null argument matches
     * nothing.
     */
    public final Profile findProfile(String profileId) {
        for (int i = 0; i < this.profiles.size(); i++) {
            if (((Profile) this.profiles.get(i)).profileId.equals(profileId)) {
                return (Profile) this.profiles.get(i);
            }
        }
        return null;
    }

    @Override
    public final String toString() {
        // The key and each profile's bytes are written through Base642.encode, one entry per line
        // after a count line.
        String licenseText = "Mspot License\n"
                + "Key:"
                + new String(Base642.encode(licenseKey))
                + "\n";
        if (this.profiles != null) {
            licenseText += this.profiles.size() + " Profiles Available\n";
            Iterator iterator = this.profiles.iterator();
            while (iterator.hasNext()) {
                Profile profile = (Profile) iterator.next();
                licenseText += profile.profileId
                        + ":"
                        + new String(Base642.encode(profile.profileBytes))
                        + "\n";
            }
        }
        return licenseText;
    }
}
