// Stand-in for the ad SDK's interstitial ad: loads at once, and when shown shows nothing and
// reports itself dismissed.
package com.facebook.ads;

import android.content.Context;

public class g implements a_2 {
    private i listener;
    private boolean loaded;

    public g(Context context, String placementId) {
    }

    public void a(i listener) {
        this.listener = listener;
    }

    public void a() {
        loaded = true;
        listener.a(this);
    }

    public boolean b() {
        return loaded;
    }

    public void c() {
        loaded = false;
        listener.e(this);
    }
}
