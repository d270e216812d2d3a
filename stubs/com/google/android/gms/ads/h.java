// Stand-in for the ad SDK's interstitial ad: loads at once, and when shown shows nothing and
// reports itself closed.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Unlike the SDK's asynchronous load, a(request) calls listener.a() before returning, so a
 * listener must be set first.
 */
public class h {
    private a_2 listener;
    private boolean loaded;

    public h(Context context) {
    }

    public void a(String adUnitId) {
    }

    public void a(a_2 listener) {
        this.listener = listener;
    }

    public void a(c_2 request) {
        loaded = true;
        listener.a();
    }

    public boolean a() {
        return loaded;
    }

    public void b() {
        loaded = false;
        listener.c();
    }
}
