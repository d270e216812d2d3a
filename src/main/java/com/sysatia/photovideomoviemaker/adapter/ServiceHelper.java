/*
 * Keeps the editor's state in static fields, so every new ServiceHelper and every screen reads and
 * writes the same values, and the instance methods are plain accessors over them. start fills
 * galleryImages on a background thread by swapping in a whole new list, and isRunning scans the
 * running services for a class name. The theme name is persisted through PrefsStore. The progress
 * listener is a single static slot in which the last setter wins.
 */
package com.sysatia.photovideomoviemaker.adapter;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.MediaStore;

import com.sysatia.photovideomoviemaker.appconfig.ProgressListener;
import com.sysatia.photovideomoviemaker.helper.PrefsStore;
import com.sysatia.photovideomoviemaker.model.MediaItem;
import com.sysatia.photovideomoviemaker.model.MusicItem;
import com.sysatia.photovideomoviemaker.services.MovieTheme;

import java.util.ArrayList;

/**
 * The editor's state, shared by every instance: the gallery, the chosen images, theme, music and
 * frame, the frames written for the video, and who is told of the video's progress.
 */
public class ServiceHelper {
    public static boolean transitionEnabled = false;
    public static int selectedIndex = -1;
    public static boolean musicEnabled = false;
    public static float speed = 2.0F;
    public static MovieTheme selectedTheme = MovieTheme.Jalousie_BT;
    // the device's images, newest first, loaded by start
    public static volatile ArrayList<MediaItem> galleryImages = new ArrayList<>();
    public static ArrayList<MediaItem> selectedImages = new ArrayList<>();
    public static int currentImageIndex = 0;
    // seconds each image shows in the video
    public static float imageDuration = 2.0F;
    public static MusicItem selectedMusic;
    // the video's frame files in order, written by Imageservice
    public static ArrayList<String> framePaths = new ArrayList<>();
    // drawable id of the frame laid over the video, -1 for none
    public static int selectedFrame = -1;
    public static int videoWidth = 480;
    public static int videoHeight = 480;
    private static ProgressListener progressListener;

    public static boolean isRunning(Context context, Class<?> service) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service, and the match is on the fully
        // qualified class name, so only services of that exact class count.
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (service.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Once reading storage is allowed, loads the device's images into galleryImages on another
     * thread.
     */
    public void start(final Context context) {
        // Without read permission it returns at once and galleryImages keeps its previous value,
        // which starts out empty.
        if (context.checkCallingOrSelfPermission("android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        new Thread() {
            public void run() {
                ArrayList<MediaItem> images = new ArrayList<>();
                Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.Media.DATA}, null, null,
                        MediaStore.Images.Media.DATE_ADDED + " DESC");
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        MediaItem item = new MediaItem();
                        item.imagePath = cursor.getString(0);
                        images.add(item);
                    }
                    cursor.close();
                }
                // The whole list is swapped in one volatile write, only after the cursor is fully
                // read, so readers see either the old list or the complete new one.
                galleryImages = images;
            }
        }.start();
    }

    public ArrayList<MediaItem> getSelectedImages() {
        return selectedImages;
    }

    public void removeSelectedImage(int position) {
        // Removes by index, and an index outside the list throws.
        selectedImages.remove(position);
    }

    public int getFrameResource() {
        return selectedFrame;
    }

    public void setFrameResource(int frame) {
        selectedFrame = frame;
    }

    public ProgressListener getProgressListener() {
        return progressListener;
    }

    public void setProgressListener(ProgressListener listener) {
        // Passing null clears the slot, as ProgressActivity does when it is destroyed.
        progressListener = listener;
    }

    public void saveThemeName(Context context, String name) {
        // Stored under the theme_name key, the same key getSavedThemeName reads.
        PrefsStore.getInstance(context).put("theme_name", name);
    }

    public String getSavedThemeName(Context context) {
        return PrefsStore.getInstance(context).get("theme_name");
    }

    /** The finished video's music is not used again for the next one. */
    public void onVideoSaved(Context context) {
        // Only the music is reset; the images, theme and frame stay for the next video.
        selectedMusic = null;
    }
}
