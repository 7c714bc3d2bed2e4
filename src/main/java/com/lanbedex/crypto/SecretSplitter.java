/*
 * Two-share XOR splitting. split draws a random pad as long as the secret and returns it with pad
 * XOR secret. Example: secret {0x0F} with pad {0x3C} gives shares {0x3C} and {0x33}, and 0x3C ^
 * 0x33 = 0x0F.
 */
package com.lanbedex.crypto;

import java.security.SecureRandom;

/**
 * Splits a secret into two shares, neither of which tells anything alone, and joins them again:
 * combine(split(x)[0], split(x)[1]) equals x.
 */
public final class SecretSplitter {
   private static final SecureRandom random = new SecureRandom();

   private SecretSplitter() {
   }

   public static byte[][] split(byte[] secret) {
      byte[] pad = new byte[secret.length];
      random.nextBytes(pad);
      return new byte[][] {pad, combine(pad, secret)};
   }

   /**
    * XORs the shares; the result is as long as the longer one, a missing share counts as zeros.
    */
   public static byte[] combine(byte[] a, byte[] b) {
      a = (a != null) ? a : new byte[0];
      b = (b != null) ? b : new byte[0];
      // Shares of unequal length are padded with zeros, so {1,2} and {3} give {2,2}.
      byte[] out = new byte[Math.max(a.length, b.length)];
      for (int i = 0; i < out.length; i++) {
         out[i] = (byte) ((i < a.length ? a[i] : 0) ^ (i < b.length ? b[i] : 0));
      }
      return out;
   }
}
