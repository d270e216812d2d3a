/*
 * Adapts three parallel lists (links, icon URLs and names) for a grid, inflating item_app cells
 * and reusing recycled ones. The count comes from the names list, while getView also indexes the
 * icon list and getItem the link list, so all three must be the same length.
 */
package com.sysatia.photovideomoviemaker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sysatia.photovideomoviemaker.R;

import java.util.ArrayList;

/**
 * The grid of other apps: each cell shows an app's icon and name. The three lists are aligned by
 * position.
 */
public class AppListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<String> appLinks;
    private ArrayList<String> imageUrls;
    private ArrayList<String> appNames;

    public AppListAdapter(Context context, ArrayList<String> appLinks, ArrayList<String> imageUrls, ArrayList<String> appNames) {
        this.context = context;
        this.appLinks = appLinks;
        this.imageUrls = imageUrls;
        this.appNames = appNames;
    }

    public int getCount() {
        return appNames.size();
    }

    public Object getItem(int position) {
        return appLinks.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a null convertView is inflated; a recycled cell is refilled below, so the icon and
        // the name must both be set every time.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_app, parent, false);
        }
        // Glide loads the icon from its URL into the cell's image view without blocking getView.
        Glide.with(context).load(imageUrls.get(position)).into((ImageView) convertView.findViewById(R.id.app_icon));
        ((TextView) convertView.findViewById(R.id.app_name)).setText(appNames.get(position));
        return convertView;
    }
}
