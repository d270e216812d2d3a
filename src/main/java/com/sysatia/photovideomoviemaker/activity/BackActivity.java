/*
 * Offers a grid of other apps when the user leaves, fed by MainActivity's three static lists, and
 * two buttons. Exit only finishes this screen, while stay starts MainActivity again and then
 * finishes. A tap on an app opens its link with a view intent, and if no activity can handle that
 * intent a long toast is shown instead of a crash.
 */
package com.sysatia.photovideomoviemaker.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.sysatia.photovideomoviemaker.R;
import com.sysatia.photovideomoviemaker.adapter.AppListAdapter;

/**
 * Shown on leaving the home screen: the other apps, and a choice to exit or to stay.
 */
public class BackActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_back);
        GridView appsGrid = (GridView) findViewById(R.id.grid_back_apps);
        appsGrid.setAdapter(new AppListAdapter(this, MainActivity.appLinks, MainActivity.imageUrls, MainActivity.appNames));
        appsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The tapped position indexes appLinks, the same list AppListAdapter returns
                    // from getItem, so the grid cells and the links must stay aligned position by
                    // position.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MainActivity.appLinks.get(position))));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(BackActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
            }
        });
        findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes only this activity and leaves whatever sits below it on the back stack
                // untouched.
                finish();
            }
        });
        findViewById(R.id.btn_stay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MainActivity is started before this screen finishes, so the user returns to the
                // home screen instead of leaving.
                startActivity(new Intent(BackActivity.this, MainActivity.class));
                finish();
            }
        });
    }
}
