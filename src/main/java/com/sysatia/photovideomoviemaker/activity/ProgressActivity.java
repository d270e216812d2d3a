/*
 * Registers itself as ServiceHelper's single static progress listener on creation and shows each
 * reported percent as a whole number. Once the video is created, it opens ShareActivity with the
 * path and finishes. On destroy it clears the listener only if it is still the registered one, so
 * a newer screen's registration is left in place.
 */
package com.sysatia.photovideomoviemaker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.sysatia.photovideomoviemaker.R;
import com.sysatia.photovideomoviemaker.adapter.ServiceHelper;
import com.sysatia.photovideomoviemaker.appconfig.ProgressListener;

/**
 * Shows how far the video is made, then opens the share screen for it.
 */
public class ProgressActivity extends AppCompatActivity implements ProgressListener {
    private ServiceHelper serviceHelper = new ServiceHelper();
    private TextView progressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_progress);
        progressView = (TextView) findViewById(R.id.tv_progress);
        serviceHelper.setProgressListener(this);
    }

    @Override
    public void onProgress(float percent) {
        // The cast truncates, so 42.9 is shown as 42 %.
        progressView.setText((int) percent + " %");
    }

    @Override
    public void onVideoCreated(String path) {
        Intent intent = new Intent(this, ShareActivity.class);
        intent.putExtra(Intent.EXTRA_TEXT, path);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (serviceHelper.getProgressListener() == this) {
            serviceHelper.setProgressListener(null);
        }
    }
}
