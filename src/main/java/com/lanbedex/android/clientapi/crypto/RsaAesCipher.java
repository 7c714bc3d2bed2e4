/*
 * Implements CipherEngine with javax.crypto: transform runs AES in ECB mode with PKCS5 padding,
 * process runs AES in CTR mode, and generateKeys makes a fresh RSA key pair. The algorithm and
 * padding arguments are never read. A new Cipher is created on every call, so calls share no
 * state.
 */
package com.lanbedex.android.clientapi.crypto;

import com.lanbedex.encryption.CipherEngine;
import com.lanbedex.encryption.EncryptionException;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES for data and streams, RSA for the key pair the licence requests carry. An AES key is the
 * first 16 bytes of the key given, padded with zeros when shorter.
 */
public final class RsaAesCipher implements CipherEngine {
    private static final RsaAesCipher instance = new RsaAesCipher();

    private RsaAesCipher() {
    }

    public static RsaAesCipher getInstance() {
        return instance;
    }

    private static SecretKeySpec aesKey(byte[] key) {
        // A 10-byte key gets 6 zero bytes appended and a 32-byte key loses its last 16, so the
        // cipher is always AES-128.
        return new SecretKeySpec(Arrays.copyOf(key, 16), "AES");
    }

    @Override
    public final byte[] transform(int algorithm, int mode, int padding, byte[] key, byte[] data)
            throws EncryptionException {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // mode goes straight to Cipher.init, so it must be Cipher.ENCRYPT_MODE or
            // Cipher.DECRYPT_MODE.
            cipher.init(mode, aesKey(key));
            // Encrypting adds 1 to 16 padding bytes, so both 20 and 16 bytes in give 32 out.
            // Decrypting input that is not a multiple of 16 fails and arrives wrapped.
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new EncryptionException("transform failed", e);
        }
    }

    @Override
    public final int process(int algorithm, int mode, int padding, byte[] key, byte[] counter,
            byte[] in, byte[] out) throws EncryptionException {
        try {
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            // The counter is the initial counter block and must be 16 bytes; otherwise init fails
            // and the error arrives wrapped in EncryptionException.
            cipher.init(mode, aesKey(key), new IvParameterSpec(counter));
            // Returns the number of bytes written, which in CTR mode equals in.length. out needs
            // that much room from index 0, or a ShortBufferException arrives wrapped.
            return cipher.doFinal(in, 0, in.length, out, 0);
        } catch (GeneralSecurityException e) {
            throw new EncryptionException("process failed", e);
        }
    }

    /**
     * A new 1024-bit RSA key pair: the private key in PKCS#8 form, then the public key in X.509
     * form.
     */
    @Override
    public final byte[][] generateKeys() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            KeyPair pair = generator.generateKeyPair();
            return new byte[][] {pair.getPrivate().getEncoded(), pair.getPublic().getEncoded()};
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("RSA is not available", e);
        }
    }
}
