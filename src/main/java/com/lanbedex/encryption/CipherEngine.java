package com.lanbedex.encryption;

/**
 * Symmetric cipher operations. The mode is 1 to encrypt and 2 to decrypt.
 */
public interface CipherEngine {
   /**
    * Returns the whole data encrypted or decrypted with the key.
    */
   public byte[] transform(int algorithm, int mode, int padding, byte[] key, byte[] data)
         throws EncryptionException;

   /**
    * Runs the counter-mode stream cipher over all of in, starting at the counter, into out, and
    * returns the number of bytes written.
    */
   public int process(int algorithm, int mode, int padding, byte[] key, byte[] counter, byte[] in,
                      byte[] out) throws EncryptionException;

   /**
    * Generates a new key pair: the private key, then the public key.
    */
   public byte[][] generateKeys();
}
