/*
 * Tests the ad screen against a local HTTP server that serves the ad JSON and its photo. The first
 * test runs AsyncTasks inline, so load has finished before the activity is built and the preloaded
 * photo shows at once. The second test holds back the photo response, so the activity starts while
 * the ad is published but the photo is still missing. It then checks that the image arrives later.
 */
package com.galvolix.fileguard.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;

import com.galvolix.fileguard.helper.FullScreenAdHelper;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CompletableFuture;

@RunWith(RobolectricTestRunner.class)
public class FullAdActivityTest {

    /** Serves an ad, and the stub ad's photo once photoHeld completes, on 127.0.0.1; returns its URL. */
    static String serveAd(CompletableFuture<?> photoHeld) throws Exception {
        // Port 0 lets the system pick a free port, which is read back to build the URLs; backlog 0
        // means the default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Both image_url and download_url point back at this server, so nothing leaves the
        // machine.
        byte[] ad = new JSONObject().put("title", "Vault Pro").put("description", "Hides more")
                .put("image_url", base + "/photo.png")
                .put("download_url", base + "/get").toString().getBytes(StandardCharsets.UTF_8);
        // The path is relative, so tests must run with the module folder as working directory.
        byte[] photo = Files.readAllBytes(Paths.get("stubs/ad/photo.png"));
        server.createContext("/", exchange -> {
            // Every path other than /ad.json gets the photo, including the download path.
            byte[] body = exchange.getRequestURI().getPath().equals("/ad.json") ? ad : photo;
            // Compares by reference to tell the photo request apart. join blocks the server's
            // handler thread until the test completes the future; an already completed future
            // passes straight through.
            if (body == photo) photoHeld.join();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return base + "/ad.json";
    }

    @Test
    public void showsTheLoadedAdAndItsButtonsWork() throws Exception {
        // AsyncTasks run on the calling thread, so load returns only after both the ad and the
        // photo are fetched.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        String adUrl = serveAd(CompletableFuture.completedFuture(null));
        FullScreenAdHelper.load(adUrl);
        // setup drives the activity through create, start and resume, with the ad already in
        // place.
        FullAdActivity activity = Robolectric.buildActivity(FullAdActivity.class).setup().get();

        assertNotNull(activity.mTVClose);
        assertEquals("Vault Pro", activity.mTitle.getText().toString());
        assertEquals("Hides more", activity.mDescription.getText().toString());
        assertNotNull(FullScreenAdHelper.getPhoto());
        // The same Bitmap instance, so the screen uses the preloaded photo rather than decoding
        // another.
        assertSame(FullScreenAdHelper.getPhoto(), ((BitmapDrawable) activity.mAdPhoto.getDrawable()).getBitmap());

        activity.mIvDownload.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The download button opens the ad's download_url, which serveAd puts at /get.
        assertEquals(adUrl.replace("ad.json", "get"), intent.getDataString());

        activity.mIVEmail.performClick();
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        assertEquals("mailto", intent.getScheme());
        // The address is the whole scheme-specific part because sendEmail passes no fragment.
        assertEquals("contact@mail.example", intent.getData().getSchemeSpecificPart());

        activity.mIVClose.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void whileThePhotoIsLoadingGlideLoadsItAndTellsTheListener() throws Exception {
        // Stays incomplete until the activity exists, so the photo response waits on the server.
        CompletableFuture<Void> photoHeld = new CompletableFuture<>();
        String adUrl = serveAd(photoHeld);
        // Here the load must run off the test thread: run inline, it would wait forever on the
        // held photo.
        FullScreenAdHelper.load(adUrl);
        String imageUrl = adUrl.replace("ad.json", "photo.png");
        // Polls for up to 500 x 10 ms = 5 s until the ad is published. Because the photo is held,
        // getPhoto must still be null then.
        for (int i = 0; i < 500 && !imageUrl.equals(FullScreenAdHelper.getImageUrl()); i++) {
            Thread.sleep(10);
        }
        assertNull(FullScreenAdHelper.getPhoto());
        FullAdActivity activity = Robolectric.buildActivity(FullAdActivity.class).setup().get();
        boolean[] told = new boolean[1];
        // Records whether the image view actually had a drawable when the listener was called.
        activity.mAdPhoto.addOnDrawableSetListener(() -> told[0] = activity.mAdPhoto.getDrawable() != null);

        // Releases the photo. The loop below gives it up to 5 s, idling the main looper each time
        // so work posted to the main thread can run.
        photoHeld.complete(null);
        for (int i = 0; i < 500 && activity.mAdPhoto.getDrawable() == null; i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(told[0]);
    }
}
