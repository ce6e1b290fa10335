/*
 * Shows a full-screen advertisement whose image, title, description and download link come from
 * static state in FullScreenAdHelper. onCreate sets up the window, binds the views, fills them
 * from the helper and wires three buttons. Download opens the helper's URL, close finishes the
 * activity, and email opens a message to a fixed address. When the activity is destroyed it asks
 * the helper to cancel its loading.
 */
package com.galvolix.fileguard.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.galvolix.fileguard.R;
import com.galvolix.fileguard.helper.FullScreenAdHelper;
import com.galvolix.fileguard.util.Util;
import com.galvolix.fileguard.view.LoadNotifyImageView;

public class FullAdActivity extends AppCompatActivity {

    private static final String CONTACT_EMAIL = "contact@mail.example";

    @InjectView(R.id.ad_photo)
    LoadNotifyImageView mAdPhoto;
    @InjectView(R.id.close) ImageView mIVClose;
    @InjectView(R.id.ad_download) ImageView mIvDownload;
    @InjectView(R.id.ad_title) TextView mTitle;
    @InjectView(R.id.ad_description) TextView mDescription;
    @InjectView(R.id.ad_close) TextView mTVClose;
    @InjectView(R.id.ad_email_us) ImageView mIVEmail;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView, or the framework throws.
        // The flags hide the status bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.exit_ad_view);

        // Injection has to follow setContentView so the ids resolve. It also has to precede
        // viewAdData and the listener setup, because both dereference the bound fields.
        ButterKnife.inject(this);
        viewAdData();

        mIvDownload.setOnClickListener(downloadClickListener);
        mIVClose.setOnClickListener(closeClickListener);
        mIVEmail.setOnClickListener(emailClickListener);
    }

    private View.OnClickListener downloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Util.openUrl(FullAdActivity.this, FullScreenAdHelper.getDownload_url());
        }
    };

    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    private View.OnClickListener emailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The subject and the body are left empty.
            Util.sendEmail(FullAdActivity.this, CONTACT_EMAIL, "", "");
        }
    };

    private void viewAdData() {

        Bitmap photo = FullScreenAdHelper.getPhoto();

        // Uses the bitmap the helper already holds when there is one. Otherwise it passes the
        // helper's image URL to the view's setImagePath.
        if (photo == null) {
            mAdPhoto.setImagePath(FullScreenAdHelper.getImageUrl());
        } else {
            mAdPhoto.setImageBitmap(photo);
        }

        mTitle.setText(FullScreenAdHelper.getTitle());
        mDescription.setText(FullScreenAdHelper.getDescription());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FullScreenAdHelper.cancelLoading();
    }
}
