// Stand-in for the ad SDK's ad type: what the listeners are told about.
package com.facebook.ads;

public interface a_2 {
}
