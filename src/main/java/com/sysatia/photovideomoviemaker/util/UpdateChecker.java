/*
 * Compares the version code in the cached app-list JSON with the installed package's versionCode
 * and can show a dialog whose Update button opens the app's store page by package name.
 * isAvailable reads only the cached preference and does no network work, so its answer reflects
 * whatever the last fetch stored. show does not check availability itself, so callers call
 * isAvailable first.
 */
package com.sysatia.photovideomoviemaker.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.sysatia.photovideomoviemaker.helper.PrefsStore;

import org.json.JSONObject;

/**
 * Offers an update when the app-list JSON last cached names a newer version code ("version_code")
 * than the installed one.
 */
public class UpdateChecker {
    private final Activity activity;

    public UpdateChecker(Activity activity) {
        this.activity = activity;
    }

    public boolean isAvailable() {
        try {
            // Cached text that is not a JSON object throws here and is reported as no update.
            JSONObject json = new JSONObject(PrefsStore.getInstance(activity).get("splash1_json"));
            int installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
            // A missing version_code counts as 0. In MainActivityTest a cached 2 prompts and a
            // cached 1 does not, so the installed code there is 1.
            return json.optInt("version_code", 0) > installed;
        } catch (Exception e) {
            return false;
        }
    }

    public void show() {
        new AlertDialog.Builder(activity)
                .setTitle("Update available")
                .setMessage("A new version of this app is available.")
                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The store page is addressed by package name, so the same code works for
                        // any build of the app.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + activity.getPackageName())));
                    }
                })
                .setNegativeButton("Later", null)
                .show();
    }
}
