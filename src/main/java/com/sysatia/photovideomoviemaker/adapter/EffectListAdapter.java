/*
 * Supplies effect previews for an AdapterView: every row shows the same effect_thumb drawable with
 * one ImageEffects effect applied according to its position, plus a border marking the selected
 * position. The effect id list only sets how many rows there are; getItem and getItemId both
 * return the position itself. Rows are recycled through an EffectViewHolder kept in the view's
 * tag, so each getView call sets the image and border again before styling the row.
 */
package com.sysatia.photovideomoviemaker.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sysatia.photovideomoviemaker.R;
import com.sysatia.photovideomoviemaker.util.ImageEffects;

import java.util.ArrayList;

public class EffectListAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater = null;
    ArrayList<Integer> effectIds;
    /**
     * Defaults to 0, so the first row gets the selected border until setSelectedPosition is
     * called.
     */
    int selectedPosition;
    int screenWidth;

    public EffectListAdapter(Activity activity, ArrayList<Integer> effectIds) {
        this.effectIds = new ArrayList<>();
        this.activity = activity;
        this.effectIds = effectIds;
        this.inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Only stores the index and hands it back; borders change when the AdapterView next calls
     * getView, e.g. after notifyDataSetChanged.
     */
    public int setSelectedPosition(int position) {
        this.selectedPosition = position;
        return position;
    }

    public int getCount() {
        return this.effectIds.size();
    }

    /**
     * Returns the boxed position, not the effect id at that position.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    static class EffectViewHolder {
        LinearLayout container;
        ImageView thumbnail;

        EffectViewHolder() {
        }
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        EffectViewHolder holder;
        this.screenWidth = this.activity.getResources().getDisplayMetrics().widthPixels;
        // A null convertView means there is no row to recycle: inflate one and keep its holder in
        // the tag; otherwise reuse the tagged holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.activity).inflate(R.layout.item_effect, parent, false);
            holder = new EffectViewHolder();

            holder.thumbnail = (ImageView) convertView.findViewById(R.id.effect_thumb);
            holder.container = (LinearLayout) convertView.findViewById(R.id.ll_effect);
            convertView.setTag(holder);
        } else {
            holder = (EffectViewHolder) convertView.getTag();
        }

        // The image is set again on every bind, since a recycled row still carries the previous
        // row's picture.
        holder.thumbnail.setImageResource(R.drawable.effect_thumb);
        if (this.selectedPosition == position) {
            holder.container.setBackgroundResource(R.drawable.border_1);
        } else {
            holder.container.setBackgroundResource(R.drawable.border_2);
        }
        // Effects are chosen by position alone: positions 0 to 18 each call their own applyEffect
        // method, and for any position past 18 no effect method is called.
        if (position == 0) {
            ImageEffects.applyEffect0(holder.thumbnail);
        } else if (position == 1) {

            ImageEffects.applyEffect1(holder.thumbnail);
        } else if (position == 2) {

            ImageEffects.applyEffect2(holder.thumbnail);
        } else if (position == 3) {

            ImageEffects.applyEffect3(holder.thumbnail);
        } else if (position == 4) {

            ImageEffects.applyEffect4(holder.thumbnail);
        } else if (position == 5) {

            ImageEffects.applyEffect5(holder.thumbnail);
        } else if (position == 6) {

            ImageEffects.applyEffect6(holder.thumbnail);
        } else if (position == 7) {

            ImageEffects.applyEffect7(holder.thumbnail);
        } else if (position == 8) {

            ImageEffects.applyEffect8(holder.thumbnail);
        } else if (position == 9) {

            ImageEffects.applyEffect9(holder.thumbnail);
        } else if (position == 10) {

            ImageEffects.applyEffect10(holder.thumbnail);
        } else if (position == 11) {

            ImageEffects.applyEffect11(holder.thumbnail);
        } else if (position == 12) {

            ImageEffects.applyEffect12(holder.thumbnail);
        } else if (position == 13) {

            ImageEffects.applyEffect13(holder.thumbnail);
        } else if (position == 14) {

            ImageEffects.applyEffect14(holder.thumbnail);
        } else if (position == 15) {

            ImageEffects.applyEffect15(holder.thumbnail);
        } else if (position == 16) {

            ImageEffects.applyEffect16(holder.thumbnail);
        } else if (position == 17) {

            ImageEffects.applyEffect17(holder.thumbnail);
        } else if (position == 18) {

            ImageEffects.applyEffect18(holder.thumbnail);
        }
        System.gc();
        return convertView;

    }

}
