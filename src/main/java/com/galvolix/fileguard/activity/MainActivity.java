/*
 * Builds the app's launcher screen from the vault folders on disk and swaps between two views
 * inside one activity. onCreate scans each vault's plain files into mVaultFiles and shows them in
 * a grid. A tap on a vault reads the AES key, wraps that vault's files as EncryptedFile and shows
 * them grouped by file type. onBackPressed tells the two screens apart by whether the grid is
 * still attached. On the grid, back shows the ad screen if FullScreenAdHelper already holds an ad,
 * then finishes.
 */
package com.galvolix.fileguard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.galvolix.fileguard.R;
import com.galvolix.fileguard.adapter.StickyFileListAdapter;
import com.galvolix.fileguard.adapter.VaultsAdapter;
import com.galvolix.fileguard.filesystem.files.EncryptedFile;
import com.galvolix.fileguard.helper.FullScreenAdHelper;
import com.galvolix.fileguard.util.Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.SecretKey;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The launcher: the grid of vaults (folders under "vaults" in the files dir); a tapped vault
 * shows its files under sticky type headers. Leaving the grid shows the exit ad, if one loaded.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Maps each vault directory to its plain files; filled once in onCreate and only read
     * afterwards. The click listener looks up the tapped grid item in this map, so the adapter's
     * items must be these same vault Files.
     */
    private final Map<File, List<File>> mVaultFiles = new HashMap<>();
    /**
     * Kept so back can tell whether the grid is showing (it has a parent) and can put the same
     * grid back.
     */
    private GridView mGrid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the ad fetch at launch, so it has time to finish before the user leaves the grid.
        FullScreenAdHelper.load(getString(R.string.ad_url));

        ArrayList<File> vaults = new ArrayList<>();
        // listFiles returns null when the "vaults" folder doesn't exist yet, as on first run; that
        // case gives an empty grid.
        File[] folders = new File(getFilesDir(), "vaults").listFiles();
        for (File vault : folders == null ? new File[0] : folders) {
            if (!vault.isDirectory()) continue;
            List<File> files = new ArrayList<>();
            for (File file : vault.listFiles()) {
                // Only regular files count, so subfolders such as a vault's .thumbs are neither
                // listed nor counted.
                if (file.isFile()) files.add(file);
            }
            vaults.add(vault);
            mVaultFiles.put(vault, files);
        }
        VaultsAdapter vaultsAdapter = new VaultsAdapter(this, vaults, mVaultFiles);
        // Sorted before the grid gets the adapter, so positions match the displayed order from the
        // first layout.
        vaultsAdapter.sort();

        mGrid = new GridView(this);
        mGrid.setNumColumns(3);
        mGrid.setAdapter(vaultsAdapter);
        mGrid.setOnItemClickListener(vaultClickListener);
        setContentView(mGrid);
    }

    private AdapterView.OnItemClickListener vaultClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            SecretKey key;
            try {
                // Creates the key file on first use. If reading or writing it fails, the tap is
                // logged and the grid stays.
                key = EncryptedFile.getKey(MainActivity.this);
            } catch (IOException e) {
                Util.log("No key: " + e);
                return;
            }
            List<EncryptedFile> encryptedFiles = new ArrayList<>();
            for (File file : mVaultFiles.get(parent.getItemAtPosition(position))) {
                encryptedFiles.add(new EncryptedFile(file, key));
            }
            // One header per type: the adapter's header id is the type code.
            Collections.sort(encryptedFiles, new Comparator<EncryptedFile>() {
                @Override
                public int compare(EncryptedFile a, EncryptedFile b) {
                    // Type codes are 0 to 4, so the subtraction can't overflow. For example,
                    // notes.txt (0) sorts before photo.png (1) and song.mp3 (2).
                    return Util.getFileType(a.getDecryptedFileName()) - Util.getFileType(b.getDecryptedFileName());
                }
            });
            StickyFileListAdapter adapter = new StickyFileListAdapter(MainActivity.this);
            adapter.changeList(encryptedFiles);
            StickyListHeadersListView list = new StickyListHeadersListView(MainActivity.this);
            list.setAdapter(adapter);
            // Replaces the grid as content, which detaches it; onBackPressed relies on that null
            // parent.
            setContentView(list);
        }
    };

    @Override
    public void onBackPressed() {
        if (mGrid.getParent() == null) {
            // Back from a vault's files to the grid.
            setContentView(mGrid);
            return;
        }
        // A title exists only after a load has published an ad, so the ad screen opens only for a
        // loaded ad; the activity finishes either way.
        if (FullScreenAdHelper.getTitle() != null) {
            startActivity(new Intent(this, FullAdActivity.class));
        }
        finish();
    }
}
