/*
 * Holds one full-screen ad process-wide in static fields. load fetches the JSON and then the photo
 * on the AsyncTask thread pool. The results are published through volatile fields that the getters
 * read from any thread. The getters return null until a load has published an ad. A new load first
 * cancels the previous one so it can't overwrite the newer ad.
 */
package com.galvolix.fileguard.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.galvolix.fileguard.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.NoSuchElementException;
import java.util.Scanner;

/**
 * The current full-screen ad: a JSON object with "title", "description", "image_url" and
 * "download_url", fetched from the ad server, and its photo preloaded from image_url.
 */
public class FullScreenAdHelper {

    /**
     * Volatile so that values written on the background thread are seen by readers on other
     * threads.
     */
    private static volatile JSONObject sAd;
    private static volatile Bitmap sPhoto;
    /**
     * The last started load, kept only so the next load or cancelLoading can cancel it.
     */
    private static AsyncTask<String, Void, Void> sLoading;

    /**
     * Fetches the ad at adUrl in the background, keeps it as the current ad, then preloads its photo.
     */
    public static void load(String adUrl) {
        cancelLoading();
        sLoading = new AsyncTask<String, Void, Void>() {
            @Override
            protected Void doInBackground(String... params) {
                try (Scanner scanner = new Scanner(new URL(params[0]).openStream(), "UTF-8")) {
                    // The "\A" delimiter makes the whole body one token. An empty body throws
                    // NoSuchElementException, which is caught below.
                    JSONObject ad = new JSONObject(scanner.useDelimiter("\\A").next());
                    // A cancelled load stops here without replacing the current ad.
                    if (isCancelled()) return null;
                    // The previous photo is cleared before the new ad is published. A reader can
                    // then see the new title while getPhoto is still null, but not the new ad with
                    // the old photo.
                    sPhoto = null;
                    sAd = ad;
                    try (InputStream photo = new URL(ad.getString("image_url")).openStream()) {
                        Bitmap bitmap = BitmapFactory.decodeStream(photo);
                        // decodeStream gives null for undecodable data, which leaves the photo
                        // null while the ad stays published.
                        if (!isCancelled()) sPhoto = bitmap;
                    }
                } catch (IOException | JSONException | NoSuchElementException e) {
                    // On failure, an ad published before the failing step stays current.
                    Util.log("Ad not loaded: " + e);
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, adUrl);
    }

    public static void cancelLoading() {
        if (sLoading != null) {
            // cancel(true) also interrupts the running thread; the isCancelled checks keep a
            // cancelled task from publishing.
            sLoading.cancel(true);
        }
    }

    public static Bitmap getPhoto() {
        return sPhoto;
    }

    public static String getTitle() {
        return get("title");
    }

    public static String getDescription() {
        return get("description");
    }

    public static String getImageUrl() {
        return get("image_url");
    }

    public static String getDownload_url() {
        return get("download_url");
    }

    private static String get(String name) {
        // Reads the field once, so a concurrent load can't swap the ad between the null check and
        // the lookup.
        JSONObject ad = sAd;
        // Returns null for an absent key as well as for no ad.
        return ad == null ? null : ad.optString(name, null);
    }
}
