/*
 * Checked exception raised when an encrypted file's content can't be read, decrypted or decoded.
 */
package com.galvolix.fileguard.exception;

/**
 * An encrypted file's content can't be had: missing, or it doesn't decrypt or decode.
 */
public class SecrecyFileException extends Exception {

    public SecrecyFileException(String message) {
        super(message);
    }
}
