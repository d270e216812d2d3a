// Stand-in for the FFmpeg loader: instead of unpacking a bundled binary, it places the machine's
// ffmpeg (Debian's, found on PATH) at f.b(Context) and makes the app's folders.
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;

import com.github.hiteshsondhi88.libffmpeg.a.a_2;

import java.io.File;
import java.nio.file.Files;

public class c {
    private final Context context;

    private c(Context context) {
        this.context = context;
    }

    public static c a(Context context) {
        return new c(context.getApplicationContext());
    }

    public void a(d listener) throws a_2 {
        File binary = null;
        for (String dir : System.getenv("PATH").split(File.pathSeparator)) {
            if (new File(dir, "ffmpeg").canExecute()) {
                binary = new File(dir, "ffmpeg");
                break;
            }
        }
        if (binary == null) {
            throw new a_2("ffmpeg not found");
        }
        listener.a();
        try {
            File target = new File(f.b(context));
            target.getParentFile().mkdirs();
            target.delete();
            Files.createSymbolicLink(target.toPath(), binary.toPath());
            f.b.mkdirs();
            f.c.mkdirs();
            listener.b(target.getPath());
        } catch (Exception e) {
            listener.a(e.toString());
        }
        listener.b();
    }
}
