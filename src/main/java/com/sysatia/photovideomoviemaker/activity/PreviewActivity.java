/*
 * Runs the editor. On creation it starts Imageservice for ServiceHelper.selectedTheme and plays
 * the paths that service appends to ServiceHelper.framePaths, using a Handler runnable that
 * reposts itself. Edit opens SelectImageActivity for a result, and any return from it rewrites the
 * frames. The frame button toggles ServiceHelper.selectedFrame, which is shown as an overlay, and
 * music stores a MediaStore track in ServiceHelper. Create starts VideoService, opens
 * ProgressActivity and finishes, and onDestroy then removes the pending runnable.
 */
package com.sysatia.photovideomoviemaker.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.sysatia.photovideomoviemaker.R;
import com.sysatia.photovideomoviemaker.adapter.EffectListAdapter;
import com.sysatia.photovideomoviemaker.adapter.MovieThemeAdapter;
import com.sysatia.photovideomoviemaker.adapter.ServiceHelper;
import com.sysatia.photovideomoviemaker.model.MusicItem;
import com.sysatia.photovideomoviemaker.services.Imageservice;
import com.sysatia.photovideomoviemaker.services.VideoService;

import java.util.ArrayList;

/**
 * The editor: plays the frames of the chosen theme as they are written, and offers the themes,
 * effects, music, a frame, a change of images and the making of the video.
 */
public class PreviewActivity extends AppCompatActivity {
    /**
     * The request code that onActivityResult matches to tell that the edit screen has returned.
     */
    private static final int REQUEST_EDIT = 33;
    /**
     * The number of effect cells; the grid's items are just the indexes 0 to 18.
     */
    private static final int EFFECT_COUNT = 19;
    private ServiceHelper serviceHelper = new ServiceHelper();
    private Handler handler = new Handler();
    private ImageView previewView;
    private ImageView frameView;
    /**
     * Index of the next framePaths entry to show; refreshPreview resets it to 0, and so does the
     * player once a complete sequence has been shown.
     */
    private int frameIndex;
    /**
     * The path now on screen, so a run of identical entries (an image held for many frames) is
     * decoded only once.
     */
    private String shownPath;

    // shows the next written frame at the video's input rate, from the start again once all are shown
    private Runnable player = new Runnable() {
        @Override
        public void run() {
            // When the index reaches the list's size while Imageservice is still writing, nothing
            // changes and the next run just checks for new paths.
            if (frameIndex < ServiceHelper.framePaths.size()) {
                String path = ServiceHelper.framePaths.get(frameIndex++);
                // A held image appears as the same path repeated, so decoding is skipped until the
                // path changes.
                if (!path.equals(shownPath)) {
                    previewView.setImageBitmap(BitmapFactory.decodeFile(path));
                    shownPath = path;
                }
            } else if (Imageservice.isImageComplete) {
                // Playback loops only once every frame exists, and the following run starts again
                // from the first path.
                frameIndex = 0;
            }
            // The delay is one input frame: with imageDuration 2.0 it is 1000 * 2.0 / 30, about
            // 66.7, cast to 66 ms, so the 30 frames of one image last about two seconds. The
            // runnable always reposts itself, so only removeCallbacks stops it.
            handler.postDelayed(this, (long) (1000 * ServiceHelper.imageDuration / 30));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        previewView = (ImageView) findViewById(R.id.iv_preview);
        frameView = (ImageView) findViewById(R.id.iv_frame);
        // The overlay is taken from the shared selectedFrame, so a frame chosen earlier shows at
        // once.
        showFrame();
        ((RecyclerView) findViewById(R.id.rv_themes)).setAdapter(new MovieThemeAdapter(this));

        ArrayList<Integer> effects = new ArrayList<>();
        for (int i = 0; i < EFFECT_COUNT; i++) {
            effects.add(i);
        }
        final EffectListAdapter effectAdapter = new EffectListAdapter(this, effects);
        GridView effectGrid = (GridView) findViewById(R.id.grid_effects);
        effectGrid.setAdapter(effectAdapter);
        effectGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks the choice in the adapter and redraws the grid so that the selection is
                // visible.
                effectAdapter.setSelectedPosition(position);
                effectAdapter.notifyDataSetChanged();
                // the tapped cell shows the effect: the preview takes the same colour filter
                ImageView thumb = (ImageView) view.findViewById(R.id.effect_thumb);
                previewView.setColorFilter(thumb.getColorFilter());
            }
        });

        findViewById(R.id.btn_music).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseMusic();
            }
        });
        findViewById(R.id.btn_frame).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the frame: -1 (none) becomes frame_1, and any other value becomes -1.
                serviceHelper.setFrameResource(serviceHelper.getFrameResource() == -1 ? R.drawable.frame_1 : -1);
                showFrame();
            }
        });
        findViewById(R.id.btn_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PreviewActivity.this, SelectImageActivity.class);
                // Tells SelectImageActivity to return a result instead of opening a new preview.
                intent.putExtra("isEditMode", true);
                startActivityForResult(intent, REQUEST_EDIT);
            }
        });
        findViewById(R.id.btn_create).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // VideoService is started before this screen finishes, so the work carries on
                // after the preview is gone.
                startService(new Intent(PreviewActivity.this, VideoService.class));
                startActivity(new Intent(PreviewActivity.this, ProgressActivity.class));
                finish();
            }
        });
        startFrames();
    }

    /** Writes the selected theme's frames anew and plays them. */
    private void startFrames() {
        // The name is saved to preferences and sent as an extra; Imageservice turns it back with
        // MovieTheme.valueOf, so it must be an exact constant name.
        serviceHelper.saveThemeName(this, ServiceHelper.selectedTheme.toString());
        Intent intent = new Intent(this, Imageservice.class);
        intent.putExtra("selected_theme", ServiceHelper.selectedTheme.toString());
        startService(intent);
        // Restarts playback from the first path. Imageservice clears framePaths when it begins,
        // and the player waits for the new entries.
        refreshPreview();
    }

    public void refreshPreview() {
        // Removing any pending run first keeps exactly one copy of the runnable posted, even when
        // this is called repeatedly.
        handler.removeCallbacks(player);
        frameIndex = 0;
        handler.post(player);
    }

    private void showFrame() {
        int frame = serviceHelper.getFrameResource();
        // -1 means no frame, and resource id 0 clears the image view.
        frameView.setImageResource(frame == -1 ? 0 : frame);
    }

    /** Lists the device's audio; the picked track becomes the video's music. */
    private void chooseMusic() {
        final ArrayList<MusicItem> tracks = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();
        // Rows come sorted by title, and the projection's order fixes the column indexes read
        // below: 0 is the title, 1 the path and 2 the duration.
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION},
                null, null, MediaStore.Audio.Media.TITLE);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                titles.add(cursor.getString(0));
                // titles and tracks grow together, so the dialog's item index also indexes tracks.
                tracks.add(new MusicItem(cursor.getString(1), cursor.getLong(2)));
            }
            cursor.close();
        }
        new AlertDialog.Builder(this)
                .setTitle("Music")
                .setItems(titles.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stores the track and turns music on for the video; closing the dialog
                        // without a pick leaves both unchanged.
                        ServiceHelper.selectedMusic = tracks.get(which);
                        ServiceHelper.musicEnabled = true;
                    }
                })
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked, so even leaving the edit screen with back rewrites the
        // frames.
        if (requestCode == REQUEST_EDIT) {
            startFrames();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(player);
    }
}
