/*
 * Backs a sticky-header list of encrypted files, grouping rows under headers by file type. The
 * adapter keeps its own list, which changeList replaces and add and remove edit. Util.getFileType
 * on each decrypted name supplies both the header id and the header title, so adjacent rows of one
 * type share a header. Each row shows the decrypted name at once and loads a thumbnail on a
 * background AsyncTask. When no thumbnail is available, the row falls back to a type icon.
 */
package com.galvolix.fileguard.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvolix.fileguard.R;
import com.galvolix.fileguard.exception.SecrecyFileException;
import com.galvolix.fileguard.filesystem.files.EncryptedFile;
import com.galvolix.fileguard.util.Util;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class StickyFileListAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    Context mContext;
    /**
     * Never reassigned, so changeList, getList and the other methods all work on this one
     * instance.
     */
    List<EncryptedFile> mEncryptedFiles = new ArrayList<>();

    public StickyFileListAdapter(Context context) {
        mContext = context;
    }

    public void changeList(List<EncryptedFile> newList) {
        mEncryptedFiles.clear();
        // A null list leaves the adapter empty.
        if (newList != null) {
            mEncryptedFiles.addAll(newList);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mEncryptedFiles.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions past the end return null rather than throwing.
        if (mEncryptedFiles == null || position >= mEncryptedFiles.size()) return null;
        return mEncryptedFiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final FileViewHolder holder;

        if (convertView == null) {
            // Inflated with a null parent, so the row layout's own root layout params are not
            // applied.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.secret_file_item, null);
            holder = new FileViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (FileViewHolder) convertView.getTag();
        }

        final EncryptedFile encryptedFile = (EncryptedFile) getItem(position);
        if (encryptedFile != null) {

            holder.mFileName.setText(encryptedFile.getDecryptedFileName());
        }

        // The icon's tag records which file the row currently shows, and each background task
        // checks it before drawing.
        holder.mFileIcon.setTag(encryptedFile.getDecryptedFileName());

        // Read on the UI thread and captured, so the background thread can size the thumbnail in
        // pixels.
        final int avatar_size = (int) mContext.getResources().getDimension(R.dimen.list_item_avatar_size);
        // getView starts a new task on every call, so fast scrolling can queue several tasks for
        // one recycled row. Each task checks the tag before it draws.
        new AsyncTask<EncryptedFile, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(EncryptedFile... params) {

                Bitmap thumbnail = null;
                try {
                    // A SecrecyFileException leaves thumbnail null, and onPostExecute then shows a
                    // type icon instead.
                    thumbnail = params[0].getEncryptedThumbnail().getThumb(avatar_size);
                } catch (SecrecyFileException e) {
                    Util.log("No bitmap available!");
                }
                return thumbnail;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (holder.mFileIcon == null) return;

                // the view may have been recycled for another file meanwhile
                final String tag = (String) holder.mFileIcon.getTag();
                if (tag == null) return;
                // Example: a row bound to a.jpg is recycled for b.mp3 before the a.jpg thumbnail
                // arrives. The tag now reads b.mp3, so the stale bitmap is dropped.
                if (!tag.equals(encryptedFile.getDecryptedFileName())) return;
                if (bitmap != null) {

                    holder.mFileIcon.setVisibility(View.VISIBLE);
                    holder.mFileIcon.setImageBitmap(bitmap);
                } else {
                    setImageByType(encryptedFile.getDecryptedFileName(), holder.mFileIcon);
                }
            }
        }.execute(encryptedFile);


        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        final HeaderViewHolder holder;
        // convertView is ignored, and a fresh header view is inflated on every call.
        convertView = LayoutInflater.from(mContext).inflate(R.layout.sticky_header, parent, false);
        holder = new HeaderViewHolder(convertView);

        holder.mHeaderTitle.setText(getHeaderTitle(mEncryptedFiles.get(position)));

        return convertView;
    }

    private String getHeaderTitle(EncryptedFile encryptedFile) {
        String result;

        String fileName = encryptedFile.getDecryptedFileName();

        int type = Util.getFileType(fileName);

        // Codes 1 to 4 mean image, audio, video and apps, and any other code falls under others.
        // This matches the icons in setImageByType.
        if (type == 2) {
            result = mContext.getString(R.string.audio);

        } else if (type == 1) {
            result = mContext.getString(R.string.image);

        } else if (type == 3) {
            result = mContext.getString(R.string.videos);

        } else if (type == 4) {
            result = mContext.getString(R.string.apps);

        } else {
            result = mContext.getString(R.string.others);
        }

        return result;
    }

    @Override
    public long getHeaderId(int position) {
        // The raw type code is the header id, so rows with equal codes share a header, and
        // getHeaderTitle derives that header's title from the same code.
        return Util.getFileType(mEncryptedFiles.get(position).getDecryptedFileName());
    }

    public void add(EncryptedFile newEncryptedFile) {
        if (newEncryptedFile == null) return;
        // Inserts at the front without calling notifyDataSetChanged, so the list view shows the
        // new file only after a later notify. A null argument is ignored.
        mEncryptedFiles.add(0, newEncryptedFile);
    }

    public List<EncryptedFile> getList() {
        // Returns the live backing list, so changes made through it bypass notifyDataSetChanged.
        return mEncryptedFiles;
    }

    public void remove(int position) {
        // An out-of-range position throws IndexOutOfBoundsException from the list.
        mEncryptedFiles.remove(position);
        notifyDataSetChanged();
    }


    /**
     * Set file icon depend on its type
     *
     * @param path  file path
     * @param photo where icon should appear
     */
    private void setImageByType(String path, ImageView photo) {
        int type = Util.getFileType(path);
        switch (type) {
            case 1:
                photo.setImageResource(R.drawable.img_icon);
                break;
            case 2:
                photo.setImageResource(R.drawable.audio_icon);
                break;
            case 3:
                photo.setImageResource(R.drawable.video_icon);
                break;
            case 4:
                photo.setImageResource(R.drawable.app_icon);
                break;
            default:
                photo.setImageResource(R.drawable.unknowfile_icon);
                break;
        }
    }


    /**
     * Caches the row's two views on its tag, so recycled rows skip findViewById.
     */
    private static class FileViewHolder {
        TextView mFileName;
        ImageView mFileIcon;

        FileViewHolder(View view) {
            mFileName = view.findViewById(R.id.file_name);
            mFileIcon = view.findViewById(R.id.file_icon);
        }
    }

    private class HeaderViewHolder {

        TextView mHeaderTitle;

        HeaderViewHolder(View view) {
            mHeaderTitle = view.findViewById(R.id.header_title);
        }
    }

}
