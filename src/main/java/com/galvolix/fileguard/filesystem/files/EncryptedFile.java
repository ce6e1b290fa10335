/*
 * Wraps one stored vault file and the AES key that opens it. The constructor decrypts the stored
 * name once, falling back to the raw name. decrypt is shared with EncryptedThumbnail, which reads
 * the thumbnail kept under the same stored name. getKey supplies the key that the callers pass in.
 */
package com.galvolix.fileguard.filesystem.files;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A file of a vault. Its name is its original name encrypted: URL-safe Base64, unpadded, of a
 * 16-byte IV followed by the AES/CBC/PKCS5Padding ciphertext; its thumbnail, if any, lies at
 * .thumbs/(the same name) in the vault, encrypted the same way.
 */
public class EncryptedFile {

    private final File mFile;
    private final SecretKey mKey;
    private final String mDecryptedFileName;

    public EncryptedFile(File file, SecretKey key) {
        mFile = file;
        mKey = key;
        String name = file.getName();
        try {
            // Invalid Base64 or an IV shorter than 16 bytes raises IllegalArgumentException. An
            // empty ciphertext or bad padding raises GeneralSecurityException. Either way the raw
            // name stays.
            name = new String(decrypt(Base64.getUrlDecoder().decode(name), key), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            // A name that doesn't decrypt is shown as stored.
        }
        mDecryptedFileName = name;
    }

    /**
     * The app's AES key, 16 random bytes kept in the file "key" of the files dir, made on first use.
     */
    public static SecretKey getKey(Context context) throws IOException {
        File file = new File(context.getFilesDir(), "key");
        // Made only when the file is absent; every later call reads back the same 16 bytes, giving
        // an AES-128 key.
        if (!file.exists()) {
            byte[] key = new byte[16];
            new SecureRandom().nextBytes(key);
            Files.write(file.toPath(), key);
        }
        return new SecretKeySpec(Files.readAllBytes(file.toPath()), "AES");
    }

    static byte[] decrypt(byte[] ivAndCipherText, SecretKey key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The first 16 bytes are the IV and the rest is ciphertext. For example, a stored 128-byte
        // file holds 112 bytes of ciphertext, which is 100 bytes of data once padding is removed.
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(ivAndCipherText, 0, 16));
        return cipher.doFinal(ivAndCipherText, 16, ivAndCipherText.length - 16);
    }

    public String getDecryptedFileName() {
        return mDecryptedFileName;
    }

    public EncryptedThumbnail getEncryptedThumbnail() {
        // Uses the stored (encrypted) name, not the decrypted one. Whether the thumbnail exists is
        // only found out when getThumb reads it.
        return new EncryptedThumbnail(new File(mFile.getParentFile(), ".thumbs/" + mFile.getName()), mKey);
    }
}
