// Stand-in for the ad SDK's native ad: loads at once with empty texts and no icon.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

public class l implements a_2 {
    private d listener;

    public l(Context context, String placementId) {
    }

    public void a(d listener) {
        this.listener = listener;
    }

    public void b() {
        listener.a(this);
    }

    public String d() {
        return null;
    }

    public String f() {
        return "";
    }

    public String g() {
        return "";
    }

    public String h() {
        return "";
    }

    public String i() {
        return "";
    }

    public static void a(String icon, ImageView view) {
    }

    public void a(View view, List<View> clickableViews) {
    }
}
