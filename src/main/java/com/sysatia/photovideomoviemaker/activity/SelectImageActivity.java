/*
 * Shows ServiceHelper.galleryImages in a grid through an inline adapter and appends every tapped
 * image to the shared selected list, which SelectedImageAdapter displays; the count label is
 * refreshed after each change. Done needs at least three selected images. In edit mode it then
 * returns RESULT_OK to the caller, otherwise it opens PreviewActivity, and in both cases this
 * screen finishes. Because the selection is static, it survives between visits, and edits add to
 * it.
 */
package com.sysatia.photovideomoviemaker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.sysatia.photovideomoviemaker.R;
import com.sysatia.photovideomoviemaker.adapter.ItemClickListener;
import com.sysatia.photovideomoviemaker.adapter.SelectedImageAdapter;
import com.sysatia.photovideomoviemaker.adapter.ServiceHelper;

/**
 * The device's images in a grid; a tap adds one to the selection shown below. Done goes on to the
 * editor, or back to it in edit mode.
 */
public class SelectImageActivity extends AppCompatActivity {
    /**
     * Read from the isEditMode extra; it is false when the screen is opened without that extra.
     */
    public boolean isEditMode = false;
    private ServiceHelper serviceHelper = new ServiceHelper();
    private SelectedImageAdapter selectedAdapter;
    private TextView countView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_image);
        isEditMode = getIntent().getBooleanExtra("isEditMode", false);
        countView = (TextView) findViewById(R.id.tv_count);

        GridView imageGrid = (GridView) findViewById(R.id.grid_images);
        imageGrid.setAdapter(new BaseAdapter() {
            public int getCount() {
                // ServiceHelper.start replaces galleryImages as a whole, so the count reflects
                // whichever list is current when the grid asks.
                return ServiceHelper.galleryImages.size();
            }

            public Object getItem(int position) {
                return ServiceHelper.galleryImages.get(position);
            }

            public long getItemId(int position) {
                return position;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled cells are always ImageViews made below, so the cast holds for any view
                // this adapter returned.
                ImageView thumb = (ImageView) convertView;
                if (thumb == null) {
                    thumb = new ImageView(SelectImageActivity.this);
                    // 96 dp in pixels: at a density of 2.0 each cell is 192 px square.
                    int size = (int) (96 * getResources().getDisplayMetrics().density);
                    thumb.setLayoutParams(new AbsListView.LayoutParams(size, size));
                    thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                Glide.with(SelectImageActivity.this).load(ServiceHelper.galleryImages.get(position).imagePath).into(thumb);
                return thumb;
            }
        });
        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Adds without checking for duplicates, so tapping the same image twice selects it
                // twice.
                serviceHelper.getSelectedImages().add(ServiceHelper.galleryImages.get(position));
                selectedAdapter.notifyDataSetChanged();
                showCount();
            }
        });

        selectedAdapter = new SelectedImageAdapter(this);
        selectedAdapter.setItemClickListener(new ItemClickListener<Object>() {
            @Override
            public void onItemClick(View view, Object item) {
                // A click in the selected list refreshes the count, so the label matches the
                // shared selection after that click.
                showCount();
            }
        });
        ((RecyclerView) findViewById(R.id.rv_selected)).setAdapter(selectedAdapter);
        findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });
        // Shown at once; it may be non-zero because the selection is kept from earlier visits.
        showCount();
    }

    private void showCount() {
        countView.setText(serviceHelper.getSelectedImages().size() + " selected");
    }

    private void done() {
        // Fewer than three is refused with a toast and the screen stays open; with two images
        // selected, for example, only the toast appears.
        if (serviceHelper.getSelectedImages().size() < 3) {
            Toast.makeText(this, "Select at least 3 images", Toast.LENGTH_SHORT).show();
        } else if (isEditMode) {
            setResult(RESULT_OK);
            finish();
        } else {
            startActivity(new Intent(this, PreviewActivity.class));
            finish();
        }
    }
}
