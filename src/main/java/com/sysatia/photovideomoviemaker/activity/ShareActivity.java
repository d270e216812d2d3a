/*
 * Starts playing the video whose path arrives in the EXTRA_TEXT extra, as sent by
 * MyCreationActivity and ProgressActivity, and shares that path when the button is tapped. Sharing
 * goes through a CreationListAdapter built only to reach its shareVideo method, with no click
 * listener.
 */
package com.sysatia.photovideomoviemaker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.VideoView;

import com.sysatia.photovideomoviemaker.R;
import com.sysatia.photovideomoviemaker.adapter.CreationListAdapter;
import com.sysatia.photovideomoviemaker.util.AppConstants;

/**
 * Plays the video whose path is in EXTRA_TEXT and shares it.
 */
public class ShareActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        // Final so that the click listener below can read it.
        final String path = getIntent().getStringExtra(Intent.EXTRA_TEXT);
        VideoView videoView = (VideoView) findViewById(R.id.video_view);
        videoView.setVideoPath(path);
        videoView.start();
        findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CreationListAdapter(ShareActivity.this, AppConstants.videoList, null).shareVideo("Share Video", path);
            }
        });
    }
}
