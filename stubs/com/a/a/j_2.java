// Stand-in for the image-loading library's request: shows a local image file (scaled down), a
// video file's frame, a resource, or an http(s) image loaded off the main thread, in an ImageView.
package com.a.a;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class j_2 {
    private static final int SIZE = 256;
    private final Object source;

    j_2(Object source) {
        this.source = source;
    }

    public j_2 a(String path) {
        return new j_2(path);
    }

    public j_2 a(Integer resId) {
        return new j_2(resId);
    }

    public void a(final ImageView view) {
        if (source instanceof Integer) {
            view.setImageResource((Integer) source);
            return;
        }
        final String path = (String) source;
        if (path == null) {
            view.setImageDrawable(null);
        } else if (path.startsWith("http://") || path.startsWith("https://")) {
            new Thread() {
                public void run() {
                    try (InputStream in = new URL(path).openStream()) {
                        final Bitmap bitmap = BitmapFactory.decodeStream(in);
                        view.post(new Runnable() {
                            public void run() {
                                view.setImageBitmap(bitmap);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        } else if (path.endsWith(".mp4")) {
            view.setImageBitmap(ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND));
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / SIZE);
            options.inJustDecodeBounds = false;
            view.setImageBitmap(BitmapFactory.decodeFile(path, options));
        }
    }
}
