/*
 * Shared helpers for the Robolectric tests: a polling wait that drives the main looper while
 * background work finishes, a writer for solid-colour JPEG fixtures, and a fake media content
 * provider. Tests call Media.install and then fill Media.images and Media.audio. The app's media
 * queries read those lists, so the lists must be filled before the screen under test runs its
 * query.
 */
package com.sysatia.photovideomoviemaker;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class TestSupport {

    /** Runs the main looper until done, for at most 30 s. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        // The deadline is 30 000 ms from now. The condition is checked before any sleep, so a
        // condition that already holds returns at once.
        long end = System.currentTimeMillis() + 30000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The sleep gives background threads such as network fetches time to progress, and
            // idle then runs whatever they posted to the main thread.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Writes a JPEG of one colour and returns its path. */
    public static String image(File folder, String name, int color, int width, int height) throws IOException {
        // mkdirs does nothing if the folder already exists.
        folder.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 95 out of 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file.getAbsolutePath();
    }

    /** The device's media store for the tests: image paths, and audio rows (title, path, duration). */
    public static class Media extends ContentProvider {
        /**
         * Both lists are static, so all provider instances and tests share them; install empties
         * them.
         */
        public static final List<String> images = new ArrayList<>();
        public static final List<Object[]> audio = new ArrayList<>();

        public static void install() {
            images.clear();
            audio.clear();
            // Registers the provider under the "media" authority that Android's media-store URIs
            // use, so the app's media queries reach this class.
            Robolectric.setupContentProvider(Media.class, "media");
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Columns take the caller's projection names. Each image row holds one value, so an
            // image query must ask for exactly one column, and audio rows must match the
            // projection in length.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Any URI path containing "audio" is answered from the audio list; every other path
            // gets the image paths.
            if (uri.getPath().contains("audio")) {
                for (Object[] row : audio) {
                    cursor.addRow(row);
                }
            } else {
                for (String path : images) {
                    cursor.addRow(new Object[]{path});
                }
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // The remaining operations write nothing and report nothing changed.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
