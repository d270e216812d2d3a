/*
 * Lists every MovieTheme constant, in declaration order, as a row with a Glide thumbnail, its name
 * and a checkbox ticked for ServiceHelper.selectedTheme. Tapping a different theme switches that
 * shared selection. The old theme's name goes to f.b on a new thread, the shared framePaths list
 * is cleared, the new name is saved through ServiceHelper and read back, and the PreviewActivity
 * refreshes. Imageservice is then started with the saved name. selectedTheme and framePaths are
 * static fields on ServiceHelper, so every reader sees the switch at once.
 */
package com.sysatia.photovideomoviemaker.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.github.hiteshsondhi88.libffmpeg.f;
import com.sysatia.photovideomoviemaker.R;
import com.sysatia.photovideomoviemaker.activity.PreviewActivity;
import com.sysatia.photovideomoviemaker.services.Imageservice;
import com.sysatia.photovideomoviemaker.services.MovieTheme;

import java.util.ArrayList;
import java.util.Arrays;

public class MovieThemeAdapter extends RecyclerView.Adapter {
    private PreviewActivity activity;
    private LayoutInflater inflater;
    private ServiceHelper store = new ServiceHelper();
    private ArrayList<MovieTheme> themes;

    public class ThemeViewHolder extends RecyclerView.ViewHolder {
        CheckBox checkBox;
        private View clickableView;
        private ImageView thumbnail;
        private TextView nameView;
        private View itemView;

        public ThemeViewHolder(View view) {
            super(view);
            this.checkBox = (CheckBox) view.findViewById(R.id.cbSelect);
            this.thumbnail = (ImageView) view.findViewById(R.id.ivThumb);
            this.nameView = (TextView) view.findViewById(R.id.tvThemeName);
            this.clickableView = view.findViewById(R.id.clickableView);
            this.itemView = view;
        }
    }

    public MovieThemeAdapter(PreviewActivity activity) {
        this.activity = activity;
        this.themes = new ArrayList<>(Arrays.asList(MovieTheme.values()));
        this.inflater = LayoutInflater.from(activity);
        this.store = new ServiceHelper();
    }

    /**
     * Runs f.b with the given name on a plain new thread, so the click handler does not wait for
     * it and nothing here learns when it finishes.
     */
    private void deleteThemeFramesInBackground(final String themeName) {
        new Thread() {
            public void run() {
                f.b(themeName);
            }
        }.start();
    }


    public int getItemCount() {
        return this.themes.size();
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createThemeHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindTheme((ThemeViewHolder) viewHolder, position);
    }

    public void bindTheme(final ThemeViewHolder viewHolder, final int position) {
        final MovieTheme movieTheme = this.themes.get(position);
        Glide.with(this.activity).load(movieTheme.getThumbnailResId()).into(viewHolder.thumbnail);
        viewHolder.nameView.setText(movieTheme.toString());
        // Compared by identity, which is exact for enum constants; after notifyDataSetChanged
        // rebinds the rows, only the selected theme's checkbox stays ticked.
        viewHolder.checkBox.setChecked(movieTheme == ServiceHelper.selectedTheme);
        viewHolder.clickableView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Tapping the theme that is already selected does nothing, so the service is not
                // restarted for it.
                if (themes.get(position) != ServiceHelper.selectedTheme) {
                    // The old theme's name is taken here, before selectedTheme is replaced below.
                    deleteThemeFramesInBackground(ServiceHelper.selectedTheme.toString());
                    // framePaths is emptied before the new theme takes over.
                    ServiceHelper.framePaths.clear();
                    ServiceHelper.selectedTheme = themes.get(position);
                    store.saveThemeName(activity, ServiceHelper.selectedTheme.toString());
                    activity.refreshPreview();
                    Log.i("jj", "onClick: MovieThemeAdapter " + store.getSavedThemeName(activity));
                    Intent intent = new Intent(activity, Imageservice.class);
                    // The extra is read back from the saved value rather than taken from
                    // selectedTheme directly.
                    intent.putExtra("selected_theme", store.getSavedThemeName(activity));
                    activity.startService(intent);
                    // Rebinds all rows so the previous theme's checkbox clears and the new one's
                    // is ticked.
                    notifyDataSetChanged();
                }
            }
        });
    }

    public ThemeViewHolder createThemeHolder(ViewGroup parent, int viewType) {
        return new ThemeViewHolder(this.inflater.inflate(R.layout.movie_theme_items, parent, false));
    }
}
