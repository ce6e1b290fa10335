/*
 * Loads a vault file's thumbnail on demand. getThumb reads the file, decrypts it with
 * EncryptedFile.decrypt, decodes the image and scales it. Every failure, including a missing file,
 * ends in one SecrecyFileException.
 */
package com.galvolix.fileguard.filesystem.files;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.galvolix.fileguard.exception.SecrecyFileException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.GeneralSecurityException;

import javax.crypto.SecretKey;

/**
 * An encrypted file's thumbnail: an encrypted PNG or JPEG image.
 */
public class EncryptedThumbnail {

    private final File mFile;
    private final SecretKey mKey;

    /**
     * Package-private: outside this package instances come from
     * EncryptedFile.getEncryptedThumbnail.
     */
    EncryptedThumbnail(File file, SecretKey key) {
        mFile = file;
        mKey = key;
    }

    /**
     * The decrypted thumbnail scaled to size x size pixels.
     */
    public Bitmap getThumb(int size) throws SecrecyFileException {
        try {
            byte[] data = EncryptedFile.decrypt(Files.readAllBytes(mFile.toPath()), mKey);
            // decodeByteArray returns null for bytes that aren't an image, and that case also
            // falls through to the exception.
            Bitmap image = BitmapFactory.decodeByteArray(data, 0, data.length);
            // Scales to exactly size by size, ignoring the aspect ratio; getThumb(10) gives a
            // 10x10 bitmap.
            if (image != null) return Bitmap.createScaledBitmap(image, size, size, true);
        } catch (IOException | GeneralSecurityException | IllegalArgumentException e) {
            // Missing, or it doesn't decrypt.
        }
        throw new SecrecyFileException("No thumbnail for " + mFile);
    }
}
