/*
 * Tests the vault file list: decrypted names, type headers, a scaled thumbnail or type icon, the
 * wrong-key fallback and getFileType. encrypt writes the same IV-then-ciphertext layout that
 * EncryptedFile.decrypt reads. addFile stores a file the way a vault does, under its encrypted,
 * Base64 name with an optional .thumbs copy. A @Before hook makes AsyncTasks run inline.
 */
package com.galvolix.fileguard.adapter;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvolix.fileguard.R;
import com.galvolix.fileguard.exception.SecrecyFileException;
import com.galvolix.fileguard.filesystem.files.EncryptedFile;
import com.galvolix.fileguard.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class StickyFileListAdapterTest {

    /**
     * A fixed 16-byte AES-128 key, so every run produces the same stored bytes.
     */
    private static final SecretKey KEY = new SecretKeySpec("0123456789abcdef".getBytes(), "AES");
    private final Context context = RuntimeEnvironment.getApplication();
    private final File vault = new File(context.getFilesDir(), "vaults/Holiday");

    /** The vault format: IV (zeros here), then the AES/CBC/PKCS5Padding ciphertext. */
    static byte[] encrypt(byte[] data, SecretKey key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The IV is all zeros, matching the zero bytes left at the front of the output array.
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(new byte[16]));
        byte[] cipherText = cipher.doFinal(data);
        byte[] ivAndCipherText = new byte[16 + cipherText.length];
        // The first 16 bytes stay zero, as new arrays are zeroed. For example, 100 bytes of data
        // become 112 bytes of ciphertext and a 128-byte file.
        System.arraycopy(cipherText, 0, ivAndCipherText, 16, cipherText.length);
        return ivAndCipherText;
    }

    /** Puts a file into the vault, with the stub ad's photo as its thumbnail if asked. */
    public static File addFile(File vault, String name, boolean thumbnail, SecretKey key) throws Exception {
        // URL-safe and unpadded, as EncryptedFile decodes. For example, "song.mp3" is 8 bytes,
        // which becomes 16 bytes of ciphertext, 32 bytes with the IV, and a 43-character name.
        String stored = Base64.getUrlEncoder().withoutPadding()
                .encodeToString(encrypt(name.getBytes(StandardCharsets.UTF_8), key));
        // mkdirs also creates the vault itself. .thumbs exists even without thumbnails, which is
        // why MainActivity lists only regular files.
        new File(vault, ".thumbs").mkdirs();
        // The content is 100 encrypted zero bytes.
        Files.write(new File(vault, stored).toPath(), encrypt(new byte[100], key));
        if (thumbnail) {
            byte[] png = Files.readAllBytes(Paths.get("stubs/ad/photo.png"));
            // The thumbnail sits under the same stored name, which is where getEncryptedThumbnail
            // looks.
            Files.write(new File(vault, ".thumbs/" + stored).toPath(), encrypt(png, key));
        }
        return new File(vault, stored);
    }

    @Before
    public void runAsyncTasksAtOnce() {
        // Runs before each test.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void showsDecryptedNamesUnderTypeHeadersWithThumbnailOrTypeIcon() throws Exception {
        // Given to the adapter unsorted in type order 1, 2, 3, 4, 0, so header i belongs to name
        // i. "JPG" checks that case is ignored.
        String[] names = {"beach.JPG", "song.mp3", "clip.mp4", "game.apk", "notes.txt"};
        String[] headers = {"Images", "Audio", "Videos", "Apps", "Others"};
        List<EncryptedFile> files = new ArrayList<>();
        for (String name : names) {
            // Only beach.JPG gets a thumbnail.
            files.add(new EncryptedFile(addFile(vault, name, name.equals("beach.JPG"), KEY), KEY));
        }
        StickyFileListAdapter adapter = new StickyFileListAdapter(context);
        adapter.changeList(files);
        FrameLayout parent = new FrameLayout(context);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            rows.add(adapter.getView(i, null, parent));
            assertEquals(names[i], ((TextView) rows.get(i).findViewById(R.id.file_name)).getText().toString());
            View header = adapter.getHeaderView(i, null, parent);
            assertEquals(headers[i], ((TextView) header.findViewById(R.id.header_title)).getText().toString());
        }
        // Runs whatever the rows posted to the main looper, so the icons are final before they are
        // checked.
        shadowOf(getMainLooper()).idle();

        // The thumbnail must be scaled to the avatar dimension in both directions.
        int size = (int) context.getResources().getDimension(R.dimen.list_item_avatar_size);
        Bitmap thumb = icon(rows.get(0));
        assertEquals(size, thumb.getWidth());
        assertEquals(size, thumb.getHeight());
        Bitmap audioIcon = ((BitmapDrawable) context.getDrawable(R.drawable.audio_icon)).getBitmap();
        // With no thumbnail, the row shows its type's icon; sameAs compares pixels.
        assertTrue(icon(rows.get(1)).sameAs(audioIcon));
    }

    private static Bitmap icon(View row) {
        return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.file_icon)).getDrawable()).getBitmap();
    }

    @Test
    public void wrongKeyShowsTheStoredNameAndNoThumbnail() throws Exception {
        File file = addFile(vault, "beach.png", true, KEY);
        // A key other than the one used by addFile. With fixed inputs the outcome is the same on
        // every run.
        EncryptedFile encryptedFile = new EncryptedFile(file, new SecretKeySpec(new byte[16], "AES"));
        // The name doesn't decrypt, so the stored Base64 name is shown.
        assertEquals(file.getName(), encryptedFile.getDecryptedFileName());
        // The thumbnail fails to decrypt too, which surfaces only when getThumb is called.
        assertThrows(SecrecyFileException.class, () -> encryptedFile.getEncryptedThumbnail().getThumb(10));
    }

    @Test
    public void fileTypeComesFromTheExtensionInAnyCase() {
        // The last dot decides, and upper case counts as an image.
        assertEquals(1, Util.getFileType("a.b.JPEG"));
        assertEquals(4, Util.getFileType("game.APK"));
        // No dot means no extension, so even "png" gets 0.
        assertEquals(0, Util.getFileType("png"));
    }
}
