/*
 * Rebuilds the shared AppConstants.videoList on every creation from the .mp4 files in the folder
 * f.b, newest modification first, and hands that same list to CreationListAdapter. A tap opens
 * ShareActivity with the tapped video's path in EXTRA_TEXT, looked up in the list by the index the
 * adapter reports.
 */
package com.sysatia.photovideomoviemaker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;

import com.github.hiteshsondhi88.libffmpeg.f;
import com.sysatia.photovideomoviemaker.R;
import com.sysatia.photovideomoviemaker.adapter.CreationListAdapter;
import com.sysatia.photovideomoviemaker.util.AppConstants;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Lists the saved videos, newest first.
 */
public class MyCreationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_creation);
        // Cleared first so that a second visit does not append the same paths again.
        AppConstants.videoList.clear();
        File[] files = f.b.listFiles();
        // listFiles returns null when the folder is missing or unreadable, and the list then stays
        // empty.
        if (files != null) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    // The arguments are swapped to sort in descending order: a file modified at
                    // 2000 ms comes before one modified at 1000 ms.
                    return Long.compare(b.lastModified(), a.lastModified());
                }
            });
            for (File file : files) {
                // Only names ending in .mp4 are kept, and since the sort already ran over all
                // files, the kept ones are still newest first.
                if (file.getName().endsWith(".mp4")) {
                    AppConstants.videoList.add(file.getAbsolutePath());
                }
            }
        }
        RecyclerView videoList = (RecyclerView) findViewById(R.id.rv_creations);
        videoList.setAdapter(new CreationListAdapter(this, AppConstants.videoList, new CreationListAdapter.CreationActionListener() {
            @Override
            public void onItemClick(int i) {
                Intent intent = new Intent(MyCreationActivity.this, ShareActivity.class);
                intent.putExtra(Intent.EXTRA_TEXT, AppConstants.videoList.get(i));
                startActivity(intent);
            }
        }));
    }
}
