/*
 * Square image view that calls one registered listener after each image change through a drawable,
 * resource or URI, and after each frame set during layout, so one load can fire it several times.
 * setImagePath loads a path through Glide with memory and disk caching off, so every call reads
 * the source again.
 */
package com.galvolix.fileguard.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class LoadNotifyImageView extends SquareImageView {

    /**
     * Only one listener is held: a later registration replaces it, and passing null stops
     * notifications.
     */
    private PhotoLoadListener mLoadLsnr;

    public LoadNotifyImageView(Context context) {
        super(context);
    }

    public LoadNotifyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Implement this to receive photo load notifications
     */
    public interface PhotoLoadListener {
        void onPhotoLoaded();
    }

    /*
     * Sets a PhotoLoadListener on this LoadNotifyImageView
     */
    public void addOnDrawableSetListener(PhotoLoadListener listener) {
        this.mLoadLsnr = listener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The null check matters because the inherited constructor may set an image before any
        // listener is registered.
        if (mLoadLsnr != null) {
            mLoadLsnr.onPhotoLoaded();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (mLoadLsnr != null) {
            mLoadLsnr.onPhotoLoaded();
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        if (mLoadLsnr != null) {
            mLoadLsnr.onPhotoLoaded();
        }
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        // The listener fires even when the frame is unchanged, so it runs on layout passes as well
        // as after new images.
        boolean changed = super.setFrame(l, t, r, b);
        if (mLoadLsnr != null) {
            mLoadLsnr.onPhotoLoaded();
        }
        return changed;
    }

    public void setImagePath(String imagePath) {
        Glide.with(getContext())
                .load(imagePath)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .crossFade()
                .into(this);
    }
}
