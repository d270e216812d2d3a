// Stand-in for the FFmpeg library's file helpers: the binary's path, the folder videos are saved
// in (b), the work folder for lists, audio and frames (c), the scaled frame PNG (f_3).
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

public class f {
    public static final File b = new File(Environment.getExternalStorageDirectory(), "SlideshowMaker");
    public static final File c = new File(b, ".work");
    public static final File f_3 = new File(c, "frame.png");

    public static String b(Context context) {
        return new File(context.getFilesDir(), "ffmpeg").getAbsolutePath();
    }

    /** A duration in milliseconds as minutes and seconds. */
    public static String a(long millis) {
        long seconds = millis / 1000;
        return String.format(Locale.ENGLISH, "%d min %d sec", seconds / 60, seconds % 60);
    }

    /** Empties the work folder. */
    public static void a() {
        delete(c);
        c.mkdirs();
    }

    /** Deletes a theme's frames. */
    public static void b(String theme) {
        delete(new File(c, theme));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
