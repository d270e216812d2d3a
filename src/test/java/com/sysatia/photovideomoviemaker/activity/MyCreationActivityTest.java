/*
 * Robolectric tests of the saved-videos screen reached from MainActivity's My Creation button:
 * list order, playback, deleting with confirmation, and sharing. setUp empties f.b, creates two
 * empty files there with different modification times, then clicks the button and builds
 * MyCreationActivity from the intent launched for result. The list therefore holds exactly those
 * two files. delete drives the confirmation dialog and runs the looper so each removal shows in
 * the rows.
 */
package com.sysatia.photovideomoviemaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.hiteshsondhi88.libffmpeg.f;
import com.sysatia.photovideomoviemaker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MyCreationActivityTest {
    private File older;
    private File newer;
    private MyCreationActivity activity;
    private ViewGroup rows;

    @Before
    public void setUp() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (File old : f.b.listFiles()) {
            old.delete();
        }
        older = new File(f.b, "video_old.mp4");
        newer = new File(f.b, "video_new.mp4");
        older.createNewFile();
        newer.createNewFile();
        // The older file gets a timestamp far in the past while the newer one keeps the current
        // time, so ordering by modification time is unambiguous.
        older.setLastModified(1000000000L);
        main.findViewById(R.id.btn_mycreation).performClick();
        ShadowActivity.IntentForResult creations = shadowOf(main).getNextStartedActivityForResult();
        // The screen is started for result with request code 112.
        assertEquals(112, creations.requestCode);
        activity = Robolectric.buildActivity(MyCreationActivity.class, creations.intent).setup().get();
        rows = activity.findViewById(R.id.rv_creations);
    }

    private void delete(int row, int button) {
        rows.getChildAt(row).findViewById(R.id.btnDelete).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Checking the message makes sure the delete confirmation, and not some other dialog, is
        // being answered.
        assertEquals("Are you sure to delete ?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        // Runs the work posted by the answer before the test checks files and rows.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsVideosNewestFirstAndPlaysTapped() {
        assertEquals(2, rows.getChildCount());
        // The newest file comes first, in row 0.
        assertEquals("video_new.mp4", ((TextView) rows.getChildAt(0).findViewById(R.id.title)).getText().toString());
        // Tapping the older row's thumbnail opens ShareActivity with that file's path in
        // EXTRA_TEXT; the play button on the newer row does the same for its own path.
        rows.getChildAt(1).findViewById(R.id.thumbnail).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(older.getPath(), play.getStringExtra(Intent.EXTRA_TEXT));
        rows.getChildAt(0).findViewById(R.id.playpause).performClick();
        assertEquals(newer.getPath(), shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void deleteAsksThenRemovesFileAndRow() {
        // The negative button keeps both the file and the row.
        delete(0, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(newer.exists());
        assertEquals(2, rows.getChildCount());
        delete(0, AlertDialog.BUTTON_POSITIVE);
        assertFalse(newer.exists());
        assertEquals(1, rows.getChildCount());
        // Deleting the last row empties the list and shows the no-video toast.
        delete(0, AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, rows.getChildCount());
        assertEquals("No Video Found..", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareScansVideoFirst() {
        rows.getChildAt(1).findViewById(R.id.btnShare).performClick();
        // Sharing first hands the file's path to the media scanner, which the shadow records.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(older.getPath()));
    }
}
