/*
 * Drives MainActivity end to end on vault folders written to the app's files dir. It checks the
 * vault grid, then one vault's files grouped by type, then back to the grid, then leaving, which
 * opens the ad screen. AsyncTasks run inline throughout, so the ad load at the end completes
 * within the call.
 */
package com.galvolix.fileguard.activity;

import static android.os.Looper.getMainLooper;
import static com.galvolix.fileguard.adapter.StickyFileListAdapterTest.addFile;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.galvolix.fileguard.helper.FullScreenAdHelper;
import com.galvolix.fileguard.filesystem.files.EncryptedFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.concurrent.CompletableFuture;

import javax.crypto.SecretKey;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void showsTheVaultsThenAVaultsFilesThenTheAdOnLeaving() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        File vaults = new File(RuntimeEnvironment.getApplication().getFilesDir(), "vaults");
        // Uses the app's real key file, so MainActivity's own getKey reads the same key these
        // files are encrypted with.
        SecretKey key = EncryptedFile.getKey(RuntimeEnvironment.getApplication());
        for (String name : new String[] {"song.mp3", "notes.txt", "photo.png"}) {
            // No thumbnails here; only names and grouping are checked.
            addFile(new File(vaults, "Work"), name, false, key);
        }
        addFile(new File(vaults, "Family"), "kids.jpg", false, key);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        GridView grid = (GridView) content.getChildAt(0);
        // Each cell shows a vault name and its file count. After the adapter's sort, Family is at
        // position 0 and Work at position 1.
        assertEquals("Family|1 files|Work|3 files", texts(grid));

        // Taps position 1, which is Work, with no view.
        grid.performItemClick(null, 1, 1);
        shadowOf(getMainLooper()).idle();
        // Work's files in type order: Others (0), Images (1), Audio (2). Each row's name is
        // followed by its header text in tree order.
        assertEquals("notes.txt|Others|photo.png|Images|song.mp3|Audio", texts(content.getChildAt(0)));

        // The first back only restores the grid, returning before any ad check; the same grid
        // instance comes back.
        activity.onBackPressed();
        assertSame(grid, content.getChildAt(0));
        // Publishes an ad, so the next back from the grid finds a title.
        FullScreenAdHelper.load(FullAdActivityTest.serveAd(CompletableFuture.completedFuture(null)));
        activity.onBackPressed();
        assertEquals(FullAdActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /** The texts a view shows, in order, joined by "|". */
    private static String texts(View view) {
        // A TextView is a leaf; other views are walked depth first in child order.
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder texts = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = texts(((ViewGroup) view).getChildAt(i));
            // Empty texts are skipped, so children "a", "" and "b" give "a|b" with no doubled
            // separator.
            if (!text.isEmpty()) texts.append(texts.length() == 0 ? "" : "|").append(text);
        }
        return texts.toString();
    }
}
