/*
 * Supplies grid cells for a list of vault folders. Each cell shows the folder name and, when the
 * map knows the folder, how many files it holds. The folder list and the folder-to-files map both
 * come from the constructor. changeList refills that same list and sort reorders it, and getView
 * reads both on every call.
 */
package com.galvolix.fileguard.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvolix.fileguard.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Manages GridView contents.
 */
public class VaultsAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final Context context;
    /**
     * When the constructor receives a non-null list, this field holds that list itself. The
     * adapter then shares it with the caller, and changeList's clear and addAll modify the
     * caller's list too.
     */
    private ArrayList<File> vaults = new ArrayList<>();
    /**
     * Keyed by vault File, so lookups rely on File.equals, which compares abstract pathnames.
     */
    Map<File, List<File>> listMap = new HashMap<>();


    /**
     * Creates a VaultsAdapter for the GridView based on params
     *
     * @param context  a context
     * @param vaults list of vault folders
     * @param listMap map from each vault to its files
     */
    public VaultsAdapter(Context context, ArrayList<File> vaults, Map<File, List<File>> listMap) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 15, context.getResources().getDisplayMetrics());
        if (vaults != null) {
            this.vaults = vaults;
        }

        if (listMap != null) {
            this.listMap = listMap;
        }
        this.context = context;
    }


    public int getCount() {
        return vaults.size();
    }


    public File getItem(int position) {
        if (vaults == null || position >= vaults.size()) return null;
        return vaults.get(position);
    }


    public long getItemId(int position) {
        return position;
    }

    public void sort() {
        // Orders vaults by File's natural ordering, a lexicographic comparison of pathnames. It
        // does not call notifyDataSetChanged.
        Collections.sort(vaults);
    }


    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        TextView tv_name = null;
        TextView tv_childes_count = null;
        if (convertView == null) {
            view = inflater.inflate(R.layout.vault_grid_item, parent, false);

            ImageView iconView = view.findViewById(R.id.iv_grid_item_row);
        }
        // Both views are looked up on every call because no holder is cached. A null convertView
        // gets a freshly inflated cell first.
        tv_name = view.findViewById(R.id.tv_grid_item_row);
        tv_childes_count = view.findViewById(R.id.tv_childes_count);

        File vault = getItem(position);
        if (vault != null && tv_name != null) {
            tv_name.setText(vault.getName());
        }
        if (listMap != null) {
            // Vaults missing from the map show no count, even in a recycled view.
            if (listMap.containsKey(vault)) {
                if (tv_childes_count != null) {
                    List<File> childes = listMap.get(vault);
                    // num_files is formatted with the file count; for example, a vault mapped to
                    // three files passes 3.
                    tv_childes_count.setText(context.getString(R.string.num_files, childes.size()));
                }
            } else if (tv_childes_count != null) {
                tv_childes_count.setText("");
            }
        }

        return view;
    }

    public void changeList(ArrayList<File> newList) {
        // vaults may be the caller's list or the list getList returns. Passing that same list here
        // clears it before addAll runs, which leaves the adapter empty.
        vaults.clear();
        if (newList != null) {
            vaults.addAll(newList);
        }
        notifyDataSetChanged();
    }

    public List<File> getList() {
        return vaults;
    }
}
