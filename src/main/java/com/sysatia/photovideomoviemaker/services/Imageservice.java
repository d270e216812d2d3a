/*
 * Runs on IntentService's worker thread, one intent at a time, and rebuilds
 * ServiceHelper.framePaths from scratch for the current selection. It copies the selected list
 * first and scales each image to videoWidth x videoHeight. It then writes the transition frames
 * from the previous image, followed by the image itself once, and adds that image's path
 * repeatedly so held frames cost no extra files. isImageComplete is false while writing and true
 * at the end, which PreviewActivity uses to decide when to loop.
 */
package com.sysatia.photovideomoviemaker.services;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.github.hiteshsondhi88.libffmpeg.f;
import com.sysatia.photovideomoviemaker.adapter.ServiceHelper;
import com.sysatia.photovideomoviemaker.appconfig.BitmapScaler;
import com.sysatia.photovideomoviemaker.model.MediaItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Writes the video's frames for the theme named in the "selected_theme" extra: for each selected
 * image, the theme's transition from the previous image, then the image held. At VideoService's
 * input rate of 30 / imageDuration frames a second, each image takes 30 frames.
 */
public class Imageservice extends IntentService {
    static final int FRAMES_PER_IMAGE = 30;
    static final int TRANSITION_FRAMES = 10;
    public static volatile boolean isImageComplete = false;

    public Imageservice() {
        super(Imageservice.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        isImageComplete = false;
        ServiceHelper.framePaths.clear();
        // valueOf throws unless the extra is an exact constant name, as PreviewActivity writes it
        // from toString.
        MovieTheme theme = MovieTheme.valueOf(intent.getStringExtra("selected_theme"));
        // Each theme writes into its own folder under f.c, and file names repeat from run to run,
        // so a new run overwrites the earlier files.
        File folder = new File(f.c, theme.toString());
        folder.mkdirs();
        // A copy, so changes made to the selection while frames are written do not affect this
        // run.
        ArrayList<MediaItem> images = new ArrayList<>(ServiceHelper.selectedImages);
        Bitmap previous = null;
        try {
            for (int i = 0; i < images.size(); i++) {
                Bitmap image = BitmapScaler.scale(BitmapFactory.decodeFile(images.get(i).imagePath),
                        ServiceHelper.videoWidth, ServiceHelper.videoHeight);
                // The first image has no transition and holds all 30 frames; each later image
                // holds 30 - 10 = 20 frames after its 10 transition frames.
                int held = FRAMES_PER_IMAGE;
                if (previous != null) {
                    for (int t = 1; t <= TRANSITION_FRAMES; t++) {
                        // A mutable copy of the previous image serves as the canvas, so the
                        // previous bitmap stays intact for the following steps.
                        Bitmap frame = previous.copy(Bitmap.Config.ARGB_8888, true);
                        // Progress is t / 11 for t = 1 to 10, about 0.09 to 0.91, so no transition
                        // frame is purely the previous image or purely the next one.
                        theme.drawTransition(new Canvas(frame), image, t / (TRANSITION_FRAMES + 1f));
                        ServiceHelper.framePaths.add(write(frame, new File(folder, i + "_" + t + ".jpg")));
                    }
                    held -= TRANSITION_FRAMES;
                }
                String path = write(image, new File(folder, i + ".jpg"));
                for (int k = 0; k < held; k++) {
                    ServiceHelper.framePaths.add(path);
                }
                previous = image;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        isImageComplete = true;
    }

    private static String write(Bitmap bitmap, File file) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        // Compressed as JPEG at quality 90, and the absolute path is returned for framePaths.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file.getAbsolutePath();
    }
}
