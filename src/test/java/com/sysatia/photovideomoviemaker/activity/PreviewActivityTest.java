/*
 * Drives the preview screen and the frame-writing service under Robolectric, using the selection
 * that ServiceHelper keeps in static fields. Each test puts images made by TestSupport.image into
 * ServiceHelper.selectedImages. It then either runs Imageservice directly and inspects the frame
 * files listed in ServiceHelper.framePaths, or builds PreviewActivity, taps its controls and
 * checks what was started through the application's shadow. Robolectric only records a started
 * service and does not run it, so tests that need frames pass the recorded Intent to
 * runImageservice. The static state outlives a test, so setUp restores it before each one.
 */
package com.sysatia.photovideomoviemaker.activity;

import static com.sysatia.photovideomoviemaker.TestSupport.image;
import static com.sysatia.photovideomoviemaker.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.github.hiteshsondhi88.libffmpeg.f;
import com.sysatia.photovideomoviemaker.R;
import com.sysatia.photovideomoviemaker.TestSupport;
import com.sysatia.photovideomoviemaker.adapter.ServiceHelper;
import com.sysatia.photovideomoviemaker.model.MediaItem;
import com.sysatia.photovideomoviemaker.services.Imageservice;
import com.sysatia.photovideomoviemaker.services.MovieTheme;
import com.sysatia.photovideomoviemaker.services.VideoService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Selection, theme, music and frame live in static fields that carry over between tests,
        // so each test starts with no images, Jalousie_BT, no music and no frame; -1 is what
        // getFrameResource reports when no frame is set.
        ServiceHelper.selectedImages.clear();
        ServiceHelper.selectedTheme = MovieTheme.Jalousie_BT;
        ServiceHelper.selectedMusic = null;
        ServiceHelper.selectedFrame = -1;
    }

    private void select(int... colors) throws Exception {
        for (int i = 0; i < colors.length; i++) {
            MediaItem item = new MediaItem();
            // Widths fall by 100 per image (640, 540, 440 for three) while the height stays 480,
            // so the frames only match the video size if Imageservice scales each image, which the
            // first test checks.
            item.imagePath = image(app.getCacheDir(), i + ".jpg", colors[i], 640 - 100 * i, 480);
            ServiceHelper.selectedImages.add(item);
        }
    }

    private void runImageservice(Intent intent) {
        // handleIntent calls onHandleIntent on the test thread, so the frames are written and
        // framePaths is filled by the time this returns.
        Robolectric.buildIntentService(Imageservice.class, intent).create().handleIntent();
    }

    private void writeFrames(MovieTheme theme) {
        // The theme travels as the enum's toString() under the selected_theme extra; other tests
        // read it back as the plain name, such as Jalousie_BT.
        runImageservice(new Intent(app, Imageservice.class).putExtra("selected_theme", theme.toString()));
    }

    private PreviewActivity open() throws Exception {
        select(Color.RED, Color.GREEN, Color.BLUE);
        // setup() takes the activity through create, start and resume, and the selection is read
        // then, so the images must be chosen before it is built; the Imageservice start it records
        // is what later tests fetch with getNextStartedService.
        return Robolectric.buildActivity(PreviewActivity.class).setup().get();
    }

    @Test
    public void imageserviceWritesEachImageHeldAfterItsTransition() throws Exception {
        select(Color.RED, Color.GREEN, Color.BLUE);
        writeFrames(MovieTheme.Jalousie_BT);
        assertTrue(Imageservice.isImageComplete);
        // 30 frames an image: 2 s at 15 frames a second
        assertEquals(90, ServiceHelper.framePaths.size());
        // Traced for three images: the first has no transition and holds all 30 slots, and each
        // later image gets 10 transition frames and is then held 20 times, so 30 + 30 + 30 = 90
        // paths, of which 3 held images plus 2 × 10 transition frames are distinct files.
        assertEquals(30, Collections.frequency(ServiceHelper.framePaths, ServiceHelper.framePaths.get(0)));
        assertEquals(20, Collections.frequency(ServiceHelper.framePaths, ServiceHelper.framePaths.get(89)));
        HashSet<String> files = new HashSet<>(ServiceHelper.framePaths);
        assertEquals(3 + 2 * 10, files.size());
        for (String path : files) {
            assertTrue(path.startsWith(new File(f.c, "Jalousie_BT").getPath()));
            Bitmap frame = BitmapFactory.decodeFile(path);
            assertEquals(ServiceHelper.videoWidth, frame.getWidth());
            assertEquals(ServiceHelper.videoHeight, frame.getHeight());
        }
    }

    @Test
    public void themesDrawTheirOwnTransitions() throws Exception {
        select(Color.RED, Color.BLUE);
        writeFrames(MovieTheme.Jalousie_BT);
        // With two images, the second image's transition frames take indexes 30 to 39, so index 34
        // is the fifth of ten, near the middle; writing LR's frames replaces framePaths, so the
        // same index is read again for the other theme.
        int blinds = BitmapFactory.decodeFile(ServiceHelper.framePaths.get(34)).getPixel(5, 65);
        writeFrames(MovieTheme.Jalousie_LR);
        int vertical = BitmapFactory.decodeFile(ServiceHelper.framePaths.get(34)).getPixel(5, 65);
        // halfway, the top of a horizontal blind still shows the first image; the left of a vertical
        // blind already shows the next
        assertTrue(Color.red(blinds) > 200 && Color.blue(blinds) < 60);
        assertTrue(Color.blue(vertical) > 200 && Color.red(vertical) < 60);
    }

    @Test
    public void opensFromGalleryAndPlaysSelectedThemeFrames() throws Exception {
        select(Color.RED, Color.GREEN, Color.BLUE);
        SelectImageActivity gallery = Robolectric.buildActivity(SelectImageActivity.class).setup().get();
        gallery.findViewById(R.id.btn_done).performClick();
        // The preview is built from the Intent the gallery actually started, so whatever extras
        // Done puts on it reach PreviewActivity.
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, shadowOf(gallery).getNextStartedActivity()).setup().get();
        Intent frames = shadowOf(app).getNextStartedService();
        assertEquals("Jalousie_BT", frames.getStringExtra("selected_theme"));
        runImageservice(frames);
        // One second of main-looper time lets the preview put up a frame from the files the
        // service has just written.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotNull(((ImageView) preview.findViewById(R.id.iv_preview)).getDrawable());
    }

    @Test
    public void themeTapRestartsFramesAndDeletesOldTheme() throws Exception {
        PreviewActivity preview = open();
        runImageservice(shadowOf(app).getNextStartedService());
        final File old = new File(f.c, "Jalousie_BT");
        assertTrue(old.exists());
        ViewGroup themes = preview.findViewById(R.id.rv_themes);
        themes.getChildAt(1).findViewById(R.id.clickableView).performClick();
        assertEquals(MovieTheme.Jalousie_LR, ServiceHelper.selectedTheme);
        assertTrue(ServiceHelper.framePaths.isEmpty());
        assertEquals("Jalousie_LR", shadowOf(app).getNextStartedService().getStringExtra("selected_theme"));
        // The check mark is asserted only after the main looper has run what the tap posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((CheckBox) themes.getChildAt(1).findViewById(R.id.cbSelect)).isChecked());
        // The old theme's folder is polled with waitFor, so the test does not assume the deletion
        // has finished when the tap returns.
        waitFor(() -> !old.exists());
    }

    @Test
    public void effectTapSelectsCellAndFiltersPreview() throws Exception {
        PreviewActivity preview = open();
        GridView effects = preview.findViewById(R.id.grid_effects);
        ImageView image = preview.findViewById(R.id.iv_preview);
        assertEquals(19, effects.getAdapter().getCount());
        effects.performItemClick(effects.getAdapter().getView(3, null, effects), 3, 3);
        assertNotNull(image.getColorFilter());
        // A second, newly made cell for position 3 also has the border, so the adapter holds the
        // selection; it is not only drawn on the view that was clicked.
        ViewGroup cell = (ViewGroup) effects.getAdapter().getView(3, null, effects);
        assertEquals(R.drawable.border_1, shadowOf(cell.getBackground()).getCreatedFromResId());
        effects.performItemClick(effects.getAdapter().getView(0, null, effects), 0, 0);
        assertNull(image.getColorFilter());
    }

    @Test
    public void musicPickAndFrameButtonSetWhatTheVideoUses() throws Exception {
        TestSupport.Media.install();
        TestSupport.Media.audio.add(new Object[]{"Song", "/music/song.mp3", 4000L});
        PreviewActivity preview = open();
        preview.findViewById(R.id.btn_music).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("/music/song.mp3", ServiceHelper.selectedMusic.path);
        assertEquals(4000, ServiceHelper.selectedMusic.duration);
        assertTrue(ServiceHelper.musicEnabled);

        preview.findViewById(R.id.btn_frame).performClick();
        // A fresh ServiceHelper sees the choice, so the frame is kept in shared state; the button
        // toggles between frame_1 and no frame (-1).
        assertEquals(R.drawable.frame_1, new ServiceHelper().getFrameResource());
        preview.findViewById(R.id.btn_frame).performClick();
        assertEquals(-1, new ServiceHelper().getFrameResource());
    }

    @Test
    public void editReturnRestartsFrames() throws Exception {
        PreviewActivity preview = open();
        // The Imageservice start recorded during open() is cleared, so the service checked below
        // can only come from the edit result.
        shadowOf(app).clearStartedServices();
        preview.findViewById(R.id.btn_edit).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(preview).getNextStartedActivityForResult();
        assertTrue(edit.intent.getBooleanExtra("isEditMode", false));
        // Passing RESULT_OK back with the editor's own Intent acts as a successful return from the
        // editor.
        shadowOf(preview).receiveResult(edit.intent, PreviewActivity.RESULT_OK, null);
        assertEquals(Imageservice.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void createStartsVideoAndShowsProgress() throws Exception {
        PreviewActivity preview = open();
        shadowOf(app).clearStartedServices();
        preview.findViewById(R.id.btn_create).performClick();
        assertEquals(VideoService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(ProgressActivity.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
        assertTrue(preview.isFinishing());
    }
}
