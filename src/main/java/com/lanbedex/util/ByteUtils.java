package com.lanbedex.util;

/**
 * This class contains Utility Functions that have to do with
 * byte level manipulation of data values.
 * 
 */
public final class ByteUtils {

    private static String tag = "ByteUtils";

    /**
     * Returns the index of the first ',' at or after start, or -1. When start equals b.length the
     * guard passes and the loop returns -1. A negative start throws
     * ArrayIndexOutOfBoundsException.
     */
    public static int indexOfComma(byte[] b, byte prev, int start) {
        //check the sanity conditions
        if(b == null || b.length == 0 || b.length < start) {
            return -1;
        }
        //find the index of first comma char
        //that occurs after the start (FROM)
        int ret=-1;
        for(int i=start; i<b.length; i++) {
            if(b[i] == 44) { // 44 is ','
                ret = i;
                break;
            }
        }
        return ret;
    }

    public static int indexOfSequence(byte[] buf, byte[] term) {            
        //General check for sanity condition
        if (buf == null || term == null || buf.length == 0 || term.length == 0 ||
            term.length > buf.length || buf.length < 0) {
            return -1;
        }

        //Main logic
        for (int offset = 0; offset < buf.length; ++offset) {
            boolean found = false;

            // Only compare if the remaining bytes can hold the whole pattern
            if ((term.length <= (buf.length - offset))) {
               // Check if pattern is present
               int index1;
               for (index1 = 0; index1 < term.length; index1++) {
                  if (buf[(offset + index1)] != term[index1]) {
                     break;
                  }
               }

               // The whole pattern matched only if the inner loop ran to the end without a break.
               if (index1 == term.length) {
                  return offset;
               }
           }
        }

        return -1;
    }
    
    /**
     * Returns a string of that many '7's, or "" for zero or negative counts.
     */
    public static String repeatSevens(int iterations) {
        String desiredhex = "";
        for(int i =0; i<iterations; i++) {
            desiredhex += "7";
        }
        return desiredhex;
    }

    private static String toHexString(byte[] bytes) {
        String strVal = null;
        if(bytes != null && bytes.length > 0) {
            strVal = new String();
            for(int i=0; i<bytes.length; i++) {
                // Byte 0x0A prints as "xa", in lowercase with no leading zero. Null or empty input
                // returns null.
                strVal += "x" + Integer.toHexString((int)bytes[i] & 0xFF);
            }
        }
        return strVal;        
    }

    public static byte[] addWithCarry(byte[] orig, int toadd) {

        byte[] origVal = orig;
        int sum;

        byte[] result = null;

        if (origVal != null) {
            String beforeStr = toHexString(origVal);
            result = new byte[origVal.length];
            // the value to add enters as the initial carry
            int carry = toadd;

            for (int i = origVal.length - 1; i >= 0; i--) {
                sum = carry + ((int) origVal[i] & 0xFF);

                //Check for overflows to adjust for the carry
                if (sum > 255) { //ie 0xFF in hex
                    // Dividing by 256 rather than using 1 lets toadd exceed 255. For 600 + 0x10,
                    // the carry is 2 and the byte is 0x62.
                    carry = (int) (sum / 256);
                    int after = sum % 256;
                    Logger.error(tag, "OverFlow! Before:" + sum
                            + " Carry:" + carry + " After:" + after);
                    sum = after; // 0x0 - 0xFF set correctly
                } else {
                    carry = 0;
                }
                result[i] = (byte) sum;
            }


            String afterStr = toHexString(result);
            // Logged at ERROR, which passes every configured level, so these lines always reach
            // emit.
            Logger.error(tag, "OffOldIV: " + beforeStr);
            Logger.error(tag, "OffNewIV: " + afterStr);
        }
        return result;
    }
}
