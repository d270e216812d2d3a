/*
 * Callback that hands over a clicked view together with the item it belongs to.
 */
package com.sysatia.photovideomoviemaker.adapter;

import android.view.View;

public interface ItemClickListener<T> {
    void onItemClick(View view, T item);
}
