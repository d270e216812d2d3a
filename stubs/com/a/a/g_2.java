// Stand-in for the image-loading library's entry point: gives the request maker of a screen.
package com.a.a;

import android.app.Activity;
import android.content.Context;

public class g_2 {

    public static j_2 a(Activity activity) {
        return new j_2(null);
    }

    public static j_2 b(Context context) {
        return new j_2(null);
    }
}
