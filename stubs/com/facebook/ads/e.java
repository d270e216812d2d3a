// Stand-in for the ad SDK's settings: a test device is noted and has no effect.
package com.facebook.ads;

public class e {

    public static void a(String testDeviceHash) {
    }
}
