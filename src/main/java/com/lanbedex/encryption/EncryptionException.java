/*
 * Checked exception that carries a message and the underlying cause.
 */
package com.lanbedex.encryption;

/**
 * A cipher operation failed.
 */
public class EncryptionException extends Exception {
   public EncryptionException(String message, Throwable cause) {
      super(message, cause);
   }
}
