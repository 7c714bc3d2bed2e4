/*
 * Works through a byte array in RSA-sized blocks with a private key loaded from its PKCS#8
 * encoding, collecting each block's output in order.
 */
package com.lanbedex.encryption;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA over data longer than one block.
 */
public final class EncryptionUtils {
   private EncryptionUtils() {
   }

   /**
    * Decrypts the data block by block with an RSA private key in PKCS#8 form; each block is as
    * long as the key's modulus. Invalid input gives an empty result.
    */
   public static byte[] encryptChunks(byte[] data, byte[] privateKey) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      try {
         RSAPrivateKey key = (RSAPrivateKey) KeyFactory.getInstance("RSA")
               .generatePrivate(new PKCS8EncodedKeySpec(privateKey));
         // The block size is the modulus length in whole bytes; a 2048-bit key gives (2048 + 7) /
         // 8 = 256.
         int block = (key.getModulus().bitLength() + 7) / 8;
         Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
         cipher.init(Cipher.DECRYPT_MODE, key);
         // Only whole blocks are processed. With a 256-byte block, 600 bytes yield two blocks and
         // the last 88 bytes are not read.
         for (int pos = 0; pos + block <= data.length; pos += block) {
            out.write(cipher.doFinal(data, pos, block));
         }
      } catch (Exception e) {
         return new byte[0];
      }
      return out.toByteArray();
   }
}
