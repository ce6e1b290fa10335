/*
 * Binds the views of a FullAdActivity's content to its fields and clears them again. inject looks
 * up each of seven layout ids through the finder and casts each result to its field's widget type.
 * reset nulls the same seven fields, so it belongs after the views are no longer in use.
 */
package com.galvolix.fileguard.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galvolix.fileguard.R;
import com.galvolix.fileguard.view.LoadNotifyImageView;

public class FullAdActivity$$ViewInjector {
  /**
   * The field name passed with each id is only a description, used in the error that
   * findRequiredView raises when the id is absent from source.
   */
  public static void inject(ButterKnife.Finder finder, final com.galvolix.fileguard.activity.FullAdActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ad_photo, "field 'mAdPhoto'");
    target.mAdPhoto = (LoadNotifyImageView) view;
    view = finder.findRequiredView(source, R.id.close, "field 'mIVClose'");
    target.mIVClose = (ImageView) view;
    view = finder.findRequiredView(source, R.id.ad_download, "field 'mIvDownload'");
    target.mIvDownload = (ImageView) view;
    view = finder.findRequiredView(source, R.id.ad_title, "field 'mTitle'");
    target.mTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.ad_description, "field 'mDescription'");
    target.mDescription = (TextView) view;
    view = finder.findRequiredView(source, R.id.ad_close, "field 'mTVClose'");
    target.mTVClose = (TextView) view;
    view = finder.findRequiredView(source, R.id.ad_email_us, "field 'mIVEmail'");
    target.mIVEmail = (ImageView) view;
  }

  /**
   * Leaves the activity itself untouched and only drops its references to the bound views.
   */
  public static void reset(com.galvolix.fileguard.activity.FullAdActivity target) {
    target.mAdPhoto = null;
    target.mIVClose = null;
    target.mIvDownload = null;
    target.mTitle = null;
    target.mDescription = null;
    target.mTVClose = null;
    target.mIVEmail = null;
  }
}
