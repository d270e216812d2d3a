/*
 * Runs as an IntentService that turns already-written image frames, an optional repeated music
 * track and an optional frame overlay into an MP4 by launching ffmpeg command lines as child
 * processes. onHandleIntent sets up the notification objects and a fresh ServiceHelper, then
 * createVideo does the rest. It builds and joins the audio list through createAudio, writes
 * video.txt through appendToVideoList, picks one of three encoder commands, and feeds each stderr
 * line through parseProgress to update the notification and the ProgressListener. When the process
 * ends it registers the file with the MediaStore, asks for a media scan, posts a completion
 * notification that opens ShareActivity, and reports 100% and the output path on the main thread.
 * totalDuration is shared state set at the start of createVideo and read by createAudio,
 * parseProgress and reportProgress, so it must be computed before they run.
 */
package com.sysatia.photovideomoviemaker.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.github.hiteshsondhi88.libffmpeg.f;
import com.github.hiteshsondhi88.libffmpeg.i;
import com.sysatia.photovideomoviemaker.R;
import com.sysatia.photovideomoviemaker.appconfig.BitmapScaler;
import com.sysatia.photovideomoviemaker.appconfig.ProgressListener;
import com.sysatia.photovideomoviemaker.activity.ShareActivity;
import com.sysatia.photovideomoviemaker.adapter.ServiceHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoService extends IntentService {
    /**
     * Replaced with a new instance on every onHandleIntent; supplies the selected images, the
     * frame resource and the progress listener.
     */
    ServiceHelper project;
    /**
     * Static because the static appendToVideoList assigns it; the encoder commands read its
     * absolute path as the concat input.
     */
    private static File videoListFile;
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;
    String sdcardPathFrame;
    /**
     * Output length in seconds, used as the denominator for every progress percentage and as the
     * -t limit.
     */
    private float totalDuration;

    private File audioFile;
    private File audioListFile;
    /**
     * Matches an ffmpeg status token such as time=00:01:05.50, with exactly two digits in each
     * field.
     */
    String timePattern = "\\btime=\\b\\d\\d:\\d\\d:\\d\\d.\\d\\d";

    public VideoService() {
        this(VideoService.class.getName());
    }

    public VideoService(String name) {
        super(name);
    }

    private void createVideo() {
        sdcardPathFrame = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + f.b + "/Image/";
        long startTime = System.currentTimeMillis();
        // With imageDuration 2.0 and 5 images this gives 2.0 * 5 - 1.0 = 9.0 seconds; createAudio
        // needs it set first to know how often to repeat the track.
        totalDuration = ServiceHelper.imageDuration * (project.getSelectedImages().size()) - 1.0F;

        Log.i("jj", "createVideo: images " + project.getSelectedImages().size());
        // Without a selected track there is no audio to prepare
        if (ServiceHelper.selectedMusic != null) {
            createAudio();
            Log.i("jj", "audiofilepath " + audioFile.getAbsolutePath());
        }

        // Wait until the image frames have been written
        while (!Imageservice.isImageComplete) {
        }
        Log.e("createVideo", "video create start");
        File list = new File(f.c, "video.txt");
        // appendToVideoList only appends, so the old list is removed first or earlier frames would
        // be encoded again.
        list.delete();
        for (int i = 0; i < ServiceHelper.framePaths.size(); i++) {
            Log.i("jj",
                    "createVideo: " + String.format("file '%s'", ServiceHelper.framePaths.get(i)));
            // The concat list quotes each path in single quotes, so an embedded quote is closed,
            // escaped and reopened: a'b becomes file 'a'\''b'. Each call also assigns
            // videoListFile, which the commands below read.
            appendToVideoList(String.format("file '%s'", ServiceHelper.framePaths.get(i).replace("'", "'\\''")));
        }


        File destination = new File(f.b, buildVideoFileName());
        // Final so the main-thread Runnable near the end can read it.
        final String destinationPath = destination.getAbsolutePath();
        Log.i("jj", "frame " + ServiceHelper.selectedFrame);
        String[] cmdArray;

        // With no music only the frame list is encoded and no -t is passed, so the length follows
        // the listed frames.
        if (ServiceHelper.selectedMusic == null) {

            // The -r before -i forces the input rate to 30 / imageDuration, for example "15.0"
            // when imageDuration is 2.0; the second -r 30 sets the output rate.
            cmdArray = new String[]{
                    f.b(VideoService.this),
                    "-r",
                    "" + (30.0F / ServiceHelper.imageDuration),
                    "-f",
                    "concat",
                    "-safe",
                    "0",
                    "-i",
                    videoListFile.getAbsolutePath(),
                    "-r",
                    "30",
                    "-c:v",
                    "libx264",
                    "-preset",
                    "ultrafast",
                    "-pix_fmt",
                    "yuv420p",
                    destinationPath
            };



        } else if (this.project.getFrameResource() != -1) {

            // The overlay PNG is written only when the file does not exist yet; scaling it to
            // videoWidth × videoHeight lets an overlay at 0:0 cover the whole picture.
            if (!f.f_3.exists()) {
                try {

                    Bitmap frame = BitmapFactory.decodeResource(getResources(),
                            this.project.getFrameResource());

                    if (frame.getWidth() != ServiceHelper.videoWidth
                            || frame.getHeight() != ServiceHelper.videoHeight) {
                        frame = BitmapScaler.scale(frame, ServiceHelper.videoWidth,
                                ServiceHelper.videoHeight);
                    }
                    FileOutputStream out = new FileOutputStream(f.f_3);
                    frame.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                    out.close();
                    // Frees the bitmap pixels before the memory-heavy encode starts.
                    frame.recycle();
                    System.gc();
                } catch (Exception e) {
                    // A failure is only logged; the command below is still built with the PNG
                    // path.
                    e.printStackTrace();
                }
            }
            // Without stream labels, overlay takes the first two video inputs, the frame list and
            // the PNG, and puts the PNG at the top-left corner.
            String overlayFilter = "overlay= 0:0";
            // -t cuts the output at totalDuration, because createAudio lists the track until it is
            // at least that long; -ac 2 forces two audio channels.
            cmdArray = new String[]{
                    f.b(VideoService.this),
                    "-r",
                    "" + (30.0F / ServiceHelper.imageDuration),
                    "-f",
                    "concat",
                    "-safe",
                    "0",
                    "-i",
                    videoListFile.getAbsolutePath(),
                    "-i",
                    f.f_3.getAbsolutePath(),
                    "-i",
                    audioFile.getAbsolutePath(),
                    "-filter_complex",
                    overlayFilter,
                    "-strict",
                    "experimental",
                    "-r",
                    "30",
                    "-t",
                    "" + totalDuration,
                    "-c:v",
                    "libx264",
                    "-preset",
                    "ultrafast",
                    "-pix_fmt",
                    "yuv420p",
                    "-ac",
                    "2",
                    destinationPath
            };
        } else {
            // Same as the overlay command but with no PNG input and no filter.
            cmdArray = new String[]{
                    f.b(VideoService.this),
                    "-r",
                    "" + (30.0F / ServiceHelper.imageDuration),
                    "-f",
                    "concat",
                    "-safe",
                    "0",
                    "-i",
                    videoListFile.getAbsolutePath(),
                    "-i",
                    audioFile.getAbsolutePath(),
                    "-strict",
                    "experimental",
                    "-r",
                    "30",
                    "-t",
                    "" + totalDuration,
                    "-c:v",
                    "libx264",
                    "-preset",
                    "ultrafast",
                    "-pix_fmt",
                    "yuv420p",
                    "-ac",
                    "2",
                    destinationPath
            };
        }
        System.gc();
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(cmdArray);
            boolean finished = false;
            // Repeats until i.b(process) returns true; each pass drains stderr, where ffmpeg
            // writes its status lines, which also keeps the child from stalling on a full pipe.
            do {
                finished = i.b(process);
                if (!finished) {

                    BufferedReader reader = new BufferedReader(new InputStreamReader(
                            process.getErrorStream()));
                    String line = "";
                    int currentProgress = 0;
                    // readLine blocks until a line arrives or stderr closes; every line, with or
                    // without a timestamp, triggers a notification update.
                    while ((line = reader.readLine()) != null) {
                        Log.e("process", line);
                        // Encoding covers the last 75% of the progress bar
                        float percent = parseProgress(line) * 75;
                        percent = percent / 100;
                        // If parseProgress returns 40, then 40 * 75 = 3000, / 100 = 30, + 25 = 55
                        // on the bar.
                        currentProgress = (int) percent + 25;
                        notificationBuilder.setProgress(100,
                                currentProgress, false);
                        notificationManager.notify(1001,
                                notificationBuilder.build());
                    }

                }
            } while (!finished);
        } catch (IOException ex) {
            ex.printStackTrace();
            // Leaves before the media registration, completion notification and listener
            // callbacks, so none of them happen when the process can't be run or read.
            return;
        } finally {
            i.a(process);
        }

        long stopTime = System.currentTimeMillis();
        // Wall-clock milliseconds since createVideo started, including the audio step and the wait
        // for frames.
        long diff = stopTime - startTime;
        // setProgress(0, 0, false) removes the progress bar from the notification.
        notificationBuilder.setContentText("Video created :" + f.a(diff)).setProgress(0, 0, false);
        notificationManager.notify(1001, notificationBuilder.build());

        // Any failure while registering the file is swallowed, so the rest of the completion steps
        // still run.
        try {

            File videoFile = new File(destinationPath);
            long size = videoFile.length();
            String artistName = (String) getResources().getText(
                    R.string.artist_name1);

            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, destinationPath);
            values.put(MediaStore.MediaColumns.SIZE, size);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
            values.put(MediaStore.Video.Media.ARTIST, artistName);
            // MediaStore stores duration in milliseconds; 9.0 seconds becomes 9000.0.
            values.put(MediaStore.Video.Media.DURATION, totalDuration * 1000.0F);

            getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

        } catch (Exception exception) {

        }

        try {
            File file = new File(destinationPath);
            // Asks the media scanner to index the new file so gallery apps can see it.
            Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
            sendBroadcast(scanFileIntent);

        } catch (Exception exception) {
            exception.printStackTrace();
        }

        this.project.onVideoSaved(getApplicationContext());
        // Uses the same id 1001, so it replaces the progress notification instead of adding a
        // second one.
        showCompletionNotification(destinationPath);
        // Listener callbacks are posted to the main looper because this code runs on the
        // IntentService worker thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                ProgressListener progressListener = project.getProgressListener();

                if (progressListener != null) {
                    progressListener.onProgress(100.0F);
                    progressListener.onVideoCreated(destinationPath);
                }
            }
        });
        f.a();
        // -1 is the value the command choice above treats as no frame.
        this.project.setFrameResource(-1);
        stopSelf();
    }

    private void reportProgress(final float time) {

        // Time in seconds against totalDuration: 4.5 of 9.0 gives 50.0.
        final double percent = time * 100.0 / totalDuration;

        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                ProgressListener progressListener = project.getProgressListener();

                if (progressListener != null) {
                    Log.e("timeToatal", "progress __" + percent);
                    progressListener.onProgress((float) percent);
                }

            }
        });
    }

    /**
     * Appends one line to video.txt, creating the directory and file when absent; it never
     * truncates, so callers delete the list first. The writer is opened and closed per call, so
     * each line is on disk when the method returns.
     */
    public static void appendToVideoList(String content) {
        if (!f.c.exists()) {
            f.c.mkdirs();
        }
        videoListFile = new File(f.c, "video.txt");
        Log.d("FFMPEG", "File append " + content);
        if (!videoListFile.exists()) {
            try {
                videoListFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            // The true flag opens the file in append mode.
            BufferedWriter buf = new BufferedWriter(new FileWriter(videoListFile, true));
            buf.append(content);
            buf.newLine();
            buf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private void createAudio() {

        audioListFile = new File(f.c, "audio.txt");
        audioFile = new File(f.c, "audio.mp3");
        // Both files are deleted so neither the old list entries nor an old joined track carry
        // over.
        audioFile.delete();
        audioListFile.delete();
        int repeat = 0;
        // Repeat the track until it covers the whole video
        while (true) {

            Log.e("audio file log", String.format("file '%s'", ServiceHelper.selectedMusic.path));
            appendToAudioList(String.format("file '%s'", ServiceHelper.selectedMusic.path.replace("'", "'\\''")));

            Log.e("audio", repeat + " is D  " + totalDuration * 1000.0F + "___" + ServiceHelper.selectedMusic.duration * repeat);
            // This compares milliseconds. With totalDuration 9.0 and a 4000 ms track, the check
            // fails at repeat = 0, 1 and 2 and passes at repeat = 3, so repeat + 1 = 4 entries
            // (16000 ms) are listed. A track that reports no duration is listed once.
            if (totalDuration * 1000.0F <= ServiceHelper.selectedMusic.duration * repeat
                    || ServiceHelper.selectedMusic.duration <= 0) {
                break;
            }
            repeat++;
        }

        Process process = null;
        try {

            Log.e("audio process", audioListFile.getAbsolutePath() + " original file" + audioFile.getAbsolutePath());
            // -c copy joins the listed entries without re-encoding and writes the result to
            // audio.mp3, the file the encoder commands take as audio input.
            process = Runtime.getRuntime().exec(new String[]{
                    f.b(VideoService.this), "-f", "concat", "-safe", "0", "-i",
                    audioListFile.getAbsolutePath(), "-c", "copy", "-preset", "ultrafast", "-ac", "2",
                    audioFile.getAbsolutePath()});
            boolean finished = true;

            do {
                finished = i.b(process);
                if (!finished) {

                    // The output is only logged; reading it to the end lets the loop move on once
                    // the process is done.
                    BufferedReader in = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                    String s;
                    while ((s = in.readLine()) != null) {
                        Log.i("audio", s);

                    }

                }
            } while (!finished);
        } catch (IOException ex) {
            ex.printStackTrace();
            Log.e("audio", "io", ex);
        } finally {
            i.a(process);
        }
    }

    /**
     * Same as appendToVideoList but writes audio.txt, the same path as audioListFile, and assigns
     * no field.
     */
    public static void appendToAudioList(String content) {
        if (!f.c.exists()) {
            f.c.mkdirs();
        }
        File audioList = new File(f.c, "audio.txt");
        Log.d("FFMPEG", "File append audio " + content);
        if (!audioList.exists()) {
            try {
                audioList.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            BufferedWriter buf = new BufferedWriter(new FileWriter(audioList, true));
            buf.append(content);
            buf.newLine();
            buf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private String buildVideoFileName() {
        // Locale.ENGLISH keeps the month abbreviation in English whatever the device language; the
        // name changes once per second.
        return "video_" + new SimpleDateFormat("yyyy_MMM_dd_HH_mm_ss", Locale.ENGLISH).format(new Date()) + ".mp4";
    }

    private void showCompletionNotification(final String videoFilePath) {

        Intent shareIntent = new Intent(this, ShareActivity.class);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The video path travels to ShareActivity as EXTRA_TEXT.
        shareIntent.putExtra(Intent.EXTRA_TEXT, videoFilePath);
        // FLAG_CANCEL_CURRENT drops any earlier pending intent, so the extra always holds the
        // newest path.
        PendingIntent shareVideoPendingIntent = PendingIntent.getActivity(this, 0,
                shareIntent, PendingIntent.FLAG_CANCEL_CURRENT
        );
        NotificationCompat.Builder completionNotificationBuilder = new NotificationCompat.Builder(this);
        completionNotificationBuilder.setContentIntent(shareVideoPendingIntent)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setWhen(System.currentTimeMillis()).setAutoCancel(true)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText("Video Created");

        Notification completionNotification = completionNotificationBuilder.build();
        // Adds the default sound, vibration and lights to the completion notification.
        completionNotification.defaults |= Notification.DEFAULT_ALL;
        notificationManager.notify(1001, completionNotification);
    }

    /**
     * The last computed percentage, returned for lines without a timestamp so the bar does not
     * fall back to 25.
     */
    int lastProgress = 0;

    /**
     * Returns the whole-number percent of totalDuration reached by the newest time= token in the
     * line, and also pushes the raw seconds to the listener through reportProgress.
     */
    private int parseProgress(String line) {
        float totalSecond = 0;
        int progress = 0;
        Pattern p = Pattern.compile(timePattern);
        Matcher m = p.matcher(line);

        if (!TextUtils.isEmpty(line) && line.contains("time=")) {
            // A line can hold several matches; each one calls reportProgress and the last one
            // decides the return value.
            while (m.find()) {
                String timestamp = m.group();

                String[] val = timestamp.substring(timestamp.lastIndexOf('=') + 1).split(
                        ":");
                // For time=00:01:05.50 the fields split into 00, 01 and 05.50, giving 0 * 3600 + 1
                // * 60 + 5.5 = 65.5 seconds.
                totalSecond = Float.valueOf(val[0]) * 3600
                        + Float.valueOf(val[1]) * 60
                        + Float.valueOf(val[2]);
                Log.e("time", "totalSecond:" + totalSecond);
                float percent = 100.0F * totalSecond / totalDuration;
                // The cast truncates, so 65.5 of 131 seconds gives 50 and 65.4 gives 49.
                progress = (int) percent;
                reportProgress(totalSecond);

            }

            // A line that contains time= but has no full match keeps progress at 0, and that 0 is
            // stored.
            lastProgress = progress;
        } else {

            progress = lastProgress;
            Log.e("time", "not contain time " + line);
        }
        return progress;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The notification fields must be set here before createVideo, which uses them from its
        // first progress update.
        project = new ServiceHelper();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder = new NotificationCompat.Builder(this);
        notificationBuilder.setContentTitle("Creating Video")
                .setContentText("Making in progress").setSmallIcon(R.mipmap.ic_launcher);
        // onHandleIntent runs on the IntentService worker thread, so the blocking waits and reads
        // in createVideo stay off the main thread and queued intents are handled one at a time.
        createVideo();
    }

}
