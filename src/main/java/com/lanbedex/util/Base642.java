package com.lanbedex.util;

/**
 * This is a helper class allowing for translating from byte[] to Base64
 * string without doing 1byte->char->StringBuffer->String conversion.
 *
 */
public final class Base642 {
    private static char[] alphabet;
    
    static {
        String altext = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
        alphabet = altext.toCharArray();
    }

    /**
     * Returns the Base64 alphabet characters used in this encoding.
     * 
     * @return  the contiguous alphabet characters for encoding
     */
    public static char[] getAlphabet() {
        // Returns the shared array itself, so changing its contents changes what encode produces
        // for every caller.
        return alphabet;
    }
    
    /**
    * This method encodes a byte array to Base64. 
    * 
    * @param data the data to convert
    * @return the Base64 representation of the byte[]
    * @throws NullPointerException if data is null
    */ 
    public static char[] encode(byte[] data) {
        int len = data.length;
        
        // For len 4 this gives 8 chars, with lengthOfComplete (16+2)/3 = 6, so the last two are
        // '='. For len 0 it gives an empty array.
        int lengthInBase64Chars = ((len + 2) / 3) * 4;
        // number of significant characters; the rest is '=' padding
        int lengthOfComplete = (len * 4 + 2) / 3;

        char[] outBuffer = new char[lengthInBase64Chars];

        int inPos;
        int outPos=0;
        
        for (inPos = 0; inPos < len; inPos += 3)
        {
            int b1;
            int b2;
            int b3;
            int b4;
            int combination;

            b1 = data[inPos] & 0xff;

            //Accommodate variable length base64 encoding:
            if (inPos+1 < len) b2 = data[inPos+1] & 0xff;
            else b2 = 0;
            // Missing trailing bytes count as zero so the bit splitting still works. Their slots
            // past lengthOfComplete become '='.
            if (inPos+2 < len) b3 = data[inPos+2] & 0xff;
            else b3 = 0;

            b4 = b1 >>> 0x2;
            combination = ((b1 & 0x3) << 4) | (b2 >>> 0x4);
            outBuffer[outPos++] = alphabet[b4];
            b4 = combination;
            combination = ((b2 & 0xf) << 0x2) | (b3 >>> 0x6);
            outBuffer[outPos++] = alphabet[b4];
            b4 = combination;
            combination = b3  & 0x3f;
            // The array index is taken before outPos++ runs, so the comparison tests the same slot
            // being written.
            outBuffer[outPos] = (outPos++ < lengthOfComplete) ? alphabet[b4] : '=';
            outBuffer[outPos] = (outPos++ < lengthOfComplete) ? alphabet[combination] : '=';
        }
        return outBuffer;
    }
}
