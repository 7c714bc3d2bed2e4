/*
 * Splits license bytes into Profile entries, each an id string and a key of KEY_LENGTH bytes.
 * parseProfiles walks the array from a start offset, finds each comma, copies the key that follows
 * and moves past it, returning null as soon as one entry's offsets fail the checks.
 */
package com.lanbedex.app.model;

import com.lanbedex.util.ByteUtils;
import com.lanbedex.util.Logger;
import java.util.LinkedList;
import java.util.List;

public final class Profile {

    /**
     * 18 with a 16-byte key: the smallest entry is one id byte, the comma and the key.
     */
    private static int TAG_LENGTH = License.KEY_LENGTH + 2;
    private static String LOG_TAG = "MspotProfile";

    public byte[] profileBytes;
    public String profileId;

    private Profile(String profileId, byte[] profileBytes) {
        this.profileId = profileId;
        this.profileBytes = profileBytes;
        Logger.error(Profile.LOG_TAG, "ProfileID:" + profileId);
    }

    /** Each entry is an id, a comma and a key of KEY_LENGTH bytes. */
    public static List parseProfiles(byte[] bytes, int current) {
        List profileList = new LinkedList();
        // Trailing bytes fewer than TAG_LENGTH are ignored.
        while ((current + TAG_LENGTH) <= bytes.length) {
            Profile profile = null;
            int currentOffset = current;
            int delimeterOffset = ByteUtils.indexOfComma(bytes, (byte) 44, current);
            // The key occupies delimeterOffset + 1 through endingOffset inclusive; a comma at 17
            // puts the key at 18-33 and endingOffset at 33.
            int endingOffset = delimeterOffset + License.KEY_LENGTH;
            Logger.error(Profile.LOG_TAG, "Parsing Profile");
            Logger.error(Profile.LOG_TAG, "LLen:" + bytes.length + " CO:" + currentOffset + " DO:" + delimeterOffset + " EO:" + endingOffset);
            Logger.error(Profile.LOG_TAG, "Test1:" + (bytes.length <= 0));
            Logger.error(Profile.LOG_TAG, "Test2:" + (currentOffset >= delimeterOffset));
            Logger.error(Profile.LOG_TAG, "Test3:" + (delimeterOffset >= endingOffset));
            Logger.error(Profile.LOG_TAG, "Test4:" + (endingOffset >= bytes.length));
            Logger.error(Profile.LOG_TAG, "Test5:" + (currentOffset < 0));
            // Rejects an empty id, where the comma is at or before current, and a key reaching
            // past the array; one bad entry discards all entries parsed so far.
            if (bytes.length <= 0 || currentOffset >= delimeterOffset || delimeterOffset >= endingOffset || endingOffset >= bytes.length || currentOffset < 0) {
                Logger.error(Profile.LOG_TAG, "Offsets determined Invalid!");
                return null;
            }
            byte[] profileBytes = new byte[License.KEY_LENGTH];
            System.arraycopy(bytes, delimeterOffset + 1, profileBytes, 0, License.KEY_LENGTH);
            int len = delimeterOffset - currentOffset;
            Logger.error(Profile.LOG_TAG, "Len:" + len);
            // Decodes the id with the platform default charset.
            String str = new String(bytes, currentOffset, len);
            profile = new Profile(str, profileBytes);
            if (profile == null) {
                return null;
            } else {
                profileList.add(profile);
            }
            // The next entry begins right after the last key byte.
            current = endingOffset + 1;
        }
        return profileList;
    }
}
