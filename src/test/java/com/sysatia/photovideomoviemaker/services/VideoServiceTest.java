/*
 * Runs the real ffmpeg and ffprobe found on PATH to build slideshow videos and then inspects the
 * results. setUp builds MainActivity so the loader stub links ffmpeg into place and creates the
 * folders, then deletes earlier videos. makeVideo runs Imageservice and then VideoService on the
 * test thread, as Create would start them. Other tests reach the private totalDuration,
 * parseProgress and createAudio by reflection to check the progress percent and how music is
 * repeated to cover the video. The last test follows the ProgressListener from ProgressActivity to
 * ShareActivity.
 */
package com.sysatia.photovideomoviemaker.services;

import static com.sysatia.photovideomoviemaker.TestSupport.image;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.widget.TextView;
import android.widget.VideoView;

import com.github.hiteshsondhi88.libffmpeg.f;
import com.sysatia.photovideomoviemaker.R;
import com.sysatia.photovideomoviemaker.activity.MainActivity;
import com.sysatia.photovideomoviemaker.activity.ProgressActivity;
import com.sysatia.photovideomoviemaker.activity.ShareActivity;
import com.sysatia.photovideomoviemaker.adapter.ServiceHelper;
import com.sysatia.photovideomoviemaker.appconfig.ProgressListener;
import com.sysatia.photovideomoviemaker.model.MediaItem;
import com.sysatia.photovideomoviemaker.model.MusicItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class VideoServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Music and frame are static, so without this reset they would carry into the next video.
        ServiceHelper.selectedMusic = null;
        ServiceHelper.selectedFrame = -1;
        // the home screen places the ffmpeg binary, as at every start of the app
        Robolectric.buildActivity(MainActivity.class).setup();
        // Earlier videos are deleted so that makeVideo's filter finds exactly one .mp4.
        for (File old : f.b.listFiles()) {
            old.delete();
        }
    }

    private static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Errors are merged into the output, and the \\A (start of input) delimiter makes next()
        // return the whole stream at once; a process that prints nothing makes next() throw
        // NoSuchElementException.
        String output = new Scanner(process.getInputStream()).useDelimiter("\\A").next().trim();
        // The output is read before waiting, so a full pipe cannot stall the process.
        process.waitFor();
        return output;
    }

    private static String probe(File file, String streams, String entries) throws Exception {
        // csv=p=0 prints only the values, comma-separated, for example h264,width,height.
        return run("ffprobe", "-v", "error", "-select_streams", streams, "-show_entries", entries, "-of", "csv=p=0", file.getPath());
    }

    private static double duration(File file) throws Exception {
        return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", file.getPath()));
    }

    private String track(int seconds) throws Exception {
        String path = new File(app.getCacheDir(), "track" + seconds + ".mp3").getPath();
        // lavfi generates a 440 Hz sine of the given length; -y overwrites a track left by an
        // earlier test.
        run("ffmpeg", "-y", "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds, path);
        return path;
    }

    /** Frames for 3 images, then the video, as PreviewActivity's Create starts it. */
    private File makeVideo() throws Exception {
        for (int color : new int[]{Color.RED, Color.GREEN, Color.BLUE}) {
            MediaItem item = new MediaItem();
            // The colour's int value names each file, so the three images do not overwrite each
            // other.
            item.imagePath = image(app.getCacheDir(), color + ".jpg", color, 640, 480);
            ServiceHelper.selectedImages.add(item);
        }
        // Both services run in turn on the test thread, so the frames exist before the video is
        // made.
        Robolectric.buildIntentService(Imageservice.class, new Intent().putExtra("selected_theme", "Jalousie_BT")).create().handleIntent();
        Robolectric.buildIntentService(VideoService.class, new Intent()).create().handleIntent();
        File[] videos = f.b.listFiles((dir, name) -> name.endsWith(".mp4"));
        assertEquals(1, videos.length);
        return videos[0];
    }

    @Test
    public void videoWithoutMusic() throws Exception {
        File video = makeVideo();
        assertEquals("h264," + ServiceHelper.videoWidth + "," + ServiceHelper.videoHeight, probe(video, "v", "stream=codec_name,width,height"));
        // Without music the video lasts imageDuration per image, within 0.2 s.
        assertEquals(3 * ServiceHelper.imageDuration, duration(video), 0.2);
        // the work folder is emptied, frames included
        assertEquals(0, f.c.list().length);

        Notification done = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1001);
        assertEquals("Video Created", shadowOf(done).getContentText());
        Intent share = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(video.getPath(), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void videoWithMusicLastsTotalDurationAndForgetsMusic() throws Exception {
        ServiceHelper.selectedMusic = new MusicItem(track(2), 2000);
        File video = makeVideo();
        assertEquals("audio", probe(video, "a", "stream=codec_type"));
        assertEquals(3 * ServiceHelper.imageDuration - 1, duration(video), 0.2);
        // VideoService clears the chosen music after use, so the next video starts without it.
        assertNull(ServiceHelper.selectedMusic);
    }

    @Test
    public void frameIsLaidOverVideoWithMusic() throws Exception {
        ServiceHelper.selectedMusic = new MusicItem(track(2), 2000);
        new ServiceHelper().setFrameResource(R.drawable.frame_1);
        File video = makeVideo();
        File still = new File(app.getCacheDir(), "still.png");
        // -ss before -i seeks to 1 s, and -frames:v 1 writes a single still, whose corner pixel is
        // expected to be covered by the frame overlay.
        run("ffmpeg", "-y", "-ss", "1", "-i", video.getPath(), "-frames:v", "1", still.getPath());
        int corner = BitmapFactory.decodeFile(still.getPath()).getPixel(4, 4);
        // frame_1 is #FFD600
        assertTrue(Color.red(corner) > 200 && Color.green(corner) > 180 && Color.blue(corner) < 80);
        // The frame choice is reset to -1 once the video is made.
        assertEquals(-1, new ServiceHelper().getFrameResource());
    }

    @Test
    public void timeLineGivesPercentOfTotalDuration() throws Exception {
        VideoService service = Robolectric.buildIntentService(VideoService.class).create().get();
        service.project = new ServiceHelper();
        final float[] reported = new float[1];
        service.project.setProgressListener(new ProgressListener() {
            public void onProgress(float percent) {
                reported[0] = percent;
            }

            public void onVideoCreated(String path) {
            }
        });
        Field total = VideoService.class.getDeclaredField("totalDuration");
        total.setAccessible(true);
        // With a 9 s total, the sample line's time of 4.50 s comes out as 4.5 / 9 = 50 %.
        total.setFloat(service, 9.0F);
        Method parse = VideoService.class.getDeclaredMethod("parseProgress", String.class);
        parse.setAccessible(true);
        // parseProgress returns the percent as an int; the listener call is posted to the main
        // looper, which is why idle() runs before reported[0] is read.
        assertEquals(50, parse.invoke(service, "frame=   68 fps=0.0 q=-1.0 size=     256kB time=00:00:04.50 bitrate= 462.0kbits/s"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(50.0F, reported[0], 0.01);
        // a line without a time keeps the last percent
        assertEquals(50, parse.invoke(service, "Press [q] to stop"));
    }

    /** The audio list that createAudio writes for a 9 s video; a run of over a minute fails. */
    private List<String> createAudio(MusicItem music) throws Exception {
        VideoService service = Robolectric.buildIntentService(VideoService.class).create().get();
        Field total = VideoService.class.getDeclaredField("totalDuration");
        total.setAccessible(true);
        total.setFloat(service, 9.0F);
        ServiceHelper.selectedMusic = music;
        Method createAudio = VideoService.class.getDeclaredMethod("createAudio");
        createAudio.setAccessible(true);
        // createAudio runs ffmpeg, so it is called on its own thread, and get() gives up with
        // TimeoutException after 60 s; an error thrown inside comes back wrapped in
        // ExecutionException.
        Executors.newSingleThreadExecutor().submit(() -> createAudio.invoke(service)).get(60, TimeUnit.SECONDS);
        // audio.txt holds one line for each copy of the track.
        return Files.readAllLines(new File(f.c, "audio.txt").toPath());
    }

    @Test
    public void audioIsRepeatedToCoverTheVideo() throws Exception {
        // A 4 s track for a 9 s video is listed 4 times, and joining the copies gives 4 × 4 = 16 s
        // of audio.mp3, which covers the video.
        assertEquals(4, createAudio(new MusicItem(track(4), 4000)).size());
        assertEquals(16.0, duration(new File(f.c, "audio.mp3")), 0.3);
    }

    @Test
    public void trackWithoutDurationIsListedOnce() throws Exception {
        // With a duration of 0 the track is listed once instead of being repeated.
        assertEquals(1, createAudio(new MusicItem(track(4), 0)).size());
    }

    @Test
    public void trackNamedWithApostropheIsJoined() throws Exception {
        File named = new File(app.getCacheDir(), "it's.mp3");
        // The copy's name contains an apostrophe, and joining must still give the full 16 s.
        Files.copy(Paths.get(track(4)), named.toPath(), StandardCopyOption.REPLACE_EXISTING);
        createAudio(new MusicItem(named.getPath(), 4000));
        assertEquals(16.0, duration(new File(f.c, "audio.mp3")), 0.3);
    }

    @Test
    public void progressScreenShowsPercentThenSharesVideo() {
        ProgressActivity progress = Robolectric.buildActivity(ProgressActivity.class).setup().get();
        // ProgressActivity becomes ServiceHelper's progress listener as it is set up, so a fresh
        // ServiceHelper hands it back.
        ProgressListener listener = new ServiceHelper().getProgressListener();
        listener.onProgress(42.7F);
        // 42.7 is shown as 42, so the percent is cut, not rounded.
        assertEquals("42 %", ((TextView) progress.findViewById(R.id.tv_progress)).getText().toString());
        listener.onVideoCreated("/videos/v.mp4");
        Intent share = shadowOf(progress).getNextStartedActivity();
        assertEquals("/videos/v.mp4", share.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(progress.isFinishing());

        ShareActivity screen = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        assertEquals("/videos/v.mp4", shadowOf((VideoView) screen.findViewById(R.id.video_view)).getVideoPath());
        screen.findViewById(R.id.btn_share).performClick();
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains("/videos/v.mp4"));
    }
}
