// Stand-in for the support library's notification compat builder: hands each call on to the
// framework's Notification.Builder.
package android.support.v4.a;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

public class ab {

    public static class c {
        private final Notification.Builder builder;

        public c(Context context) {
            builder = new Notification.Builder(context);
        }

        public c a(String title) {
            builder.setContentTitle(title);
            return this;
        }

        public c b(String text) {
            builder.setContentText(text);
            return this;
        }

        public c a(int smallIcon) {
            builder.setSmallIcon(smallIcon);
            return this;
        }

        public c a(int max, int progress, boolean indeterminate) {
            builder.setProgress(max, progress, indeterminate);
            return this;
        }

        public c a(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        public c a(Bitmap largeIcon) {
            builder.setLargeIcon(largeIcon);
            return this;
        }

        public c a(long when) {
            builder.setWhen(when);
            return this;
        }

        public c a(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        public Notification a() {
            return builder.build();
        }
    }
}
