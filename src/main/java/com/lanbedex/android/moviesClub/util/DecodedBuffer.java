/*
 * Abstract holder for a public byte array and an int length.
 */
package com.lanbedex.android.moviesClub.util;

abstract class DecodedBuffer {

    /**
     * 数据
     */
    public byte[] bytes;

    /**
     * 长度
     */
    public int length;
}
