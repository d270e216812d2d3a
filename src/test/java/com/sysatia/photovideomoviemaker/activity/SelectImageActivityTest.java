/*
 * Checks image picking under Robolectric. It covers MainActivity loading gallery paths from a
 * faked MediaStore, the picker's grid adding to ServiceHelper.selectedImages, and the row list of
 * picked images removing them. It also covers Done, which either opens the preview or, in edit
 * mode, returns a result. The selection is static, so setUp empties it and select fills it with
 * paths that need not exist, since only lists, counts and visibility are checked.
 */
package com.sysatia.photovideomoviemaker.activity;

import static com.sysatia.photovideomoviemaker.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.sysatia.photovideomoviemaker.R;
import com.sysatia.photovideomoviemaker.TestSupport;
import com.sysatia.photovideomoviemaker.adapter.ServiceHelper;
import com.sysatia.photovideomoviemaker.model.MediaItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SelectImageActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        ServiceHelper.selectedImages.clear();
    }

    private SelectImageActivity open(boolean editMode) {
        return Robolectric.buildActivity(SelectImageActivity.class,
                new Intent(app, SelectImageActivity.class).putExtra("isEditMode", editMode)).setup().get();
    }

    private void select(int count) {
        for (int i = 0; i < count; i++) {
            MediaItem item = new MediaItem();
            item.imagePath = "/images/" + i + ".jpg";
            ServiceHelper.selectedImages.add(item);
        }
    }

    private View row(SelectImageActivity activity, int position) {
        // The selected-images list lays out its rows through the main looper, so the looper is
        // idled before a row is read; getChildAt gives null for a row that has not been laid out.
        shadowOf(Looper.getMainLooper()).idle();
        return ((ViewGroup) activity.findViewById(R.id.rv_selected)).getChildAt(position);
    }

    @Test
    public void galleryListsMediaStoreImagesAndTapSelects() throws Exception {
        TestSupport.Media.install();
        TestSupport.Media.images.add("/images/new.jpg");
        TestSupport.Media.images.add("/images/old.jpg");
        // With the storage permission granted, MainActivity loads the gallery paths as it is set
        // up, and waitFor polls until both have arrived.
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> ServiceHelper.galleryImages.size() == 2);
        main.findViewById(R.id.btn_gallery).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(23, gallery.requestCode);

        SelectImageActivity activity = Robolectric.buildActivity(SelectImageActivity.class, gallery.intent).setup().get();
        GridView grid = activity.findViewById(R.id.grid_images);
        assertEquals(2, grid.getAdapter().getCount());
        // Position 1 is the second path added, so the grid keeps the MediaStore order; a null view
        // is enough for this click.
        grid.performItemClick(null, 1, 1);
        assertEquals("/images/old.jpg", ServiceHelper.selectedImages.get(0).imagePath);
        assertEquals("1 selected", ((TextView) activity.findViewById(R.id.tv_count)).getText().toString());
        assertEquals(View.VISIBLE, row(activity, 0).getVisibility());
        // With one image picked, row 1 is present but invisible, so the list holds more rows than
        // there are picked images.
        assertEquals(View.INVISIBLE, row(activity, 1).getVisibility());
    }

    @Test
    public void removeTakesImageOutOfSelection() {
        select(4);
        SelectImageActivity activity = open(false);
        row(activity, 0).findViewById(R.id.ivRemove).performClick();
        assertEquals(3, ServiceHelper.selectedImages.size());
        // Removing row 0 shifts the rest up, so /images/1.jpg is now first and the count text
        // follows.
        assertEquals("/images/1.jpg", ServiceHelper.selectedImages.get(0).imagePath);
        assertEquals("3 selected", ((TextView) activity.findViewById(R.id.tv_count)).getText().toString());
    }

    @Test
    public void editModeKeepsAtLeastThreeImages() {
        select(4);
        SelectImageActivity activity = open(true);
        assertEquals(View.VISIBLE, row(activity, 0).findViewById(R.id.ivRemove).getVisibility());
        // Tapping remove on row 3 of four brings up the three-image warning, and every remove icon
        // is hidden afterwards.
        row(activity, 3).findViewById(R.id.ivRemove).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("At least 3 images require"));
        assertEquals(View.GONE, row(activity, 0).findViewById(R.id.ivRemove).getVisibility());

        // In edit mode Done ends the picker with RESULT_OK instead of opening PreviewActivity.
        activity.findViewById(R.id.btn_done).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(SelectImageActivity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void doneNeedsThreeImagesThenOpensEditor() {
        select(2);
        SelectImageActivity activity = open(false);
        activity.findViewById(R.id.btn_done).performClick();
        // With two images, Done only shows the toast and starts nothing.
        assertEquals("Select at least 3 images", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // select(1) adds /images/0.jpg a second time, so three items share two paths and Done
        // still opens the editor: the check counts items, not distinct paths.
        select(1);
        activity.findViewById(R.id.btn_done).performClick();
        assertEquals(PreviewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
