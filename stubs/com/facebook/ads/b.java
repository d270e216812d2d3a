// Stand-in for the ad SDK's AdChoices view: an empty view.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class b extends View {

    public b(Context context, l nativeAd, boolean expandable) {
        super(context);
    }
}
