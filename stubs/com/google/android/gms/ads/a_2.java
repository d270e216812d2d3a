// Stand-in for the ad SDK's ad listener: loaded, failed, closed.
package com.google.android.gms.ads;

/**
 * h calls a on load and c on show.
 */
public interface a_2 {
    void a();

    void b();

    void c();
}
