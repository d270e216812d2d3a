/*
 * Robolectric tests of MainActivity run against a local HTTP server, a GreenMail SMTP server and
 * shadowed connectivity. They cover the home buttons, the more-apps grid and its six-hour cache,
 * the privacy and account links, permission answers, the back and exit flow, the first-run
 * message, the update prompt, ads and the editor-state reset. Before each test a fresh server
 * starts on a free port and AppConstants.serverUrl is pointed at it. The server's handler counts
 * hits, records the last path and answers with whatever body holds. The cached JSON and fetch time
 * live in PrefsStore, so a test decides whether MainActivity fetches by writing those keys before
 * start().
 */
package com.sysatia.photovideomoviemaker.activity;

import static com.sysatia.photovideomoviemaker.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.sun.net.httpserver.HttpServer;
import com.sysatia.photovideomoviemaker.R;
import com.sysatia.photovideomoviemaker.adapter.ServiceHelper;
import com.sysatia.photovideomoviemaker.helper.PrefsStore;
import com.sysatia.photovideomoviemaker.model.MediaItem;
import com.sysatia.photovideomoviemaker.services.MovieTheme;
import com.sysatia.photovideomoviemaker.util.AppConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Two apps plus account and privacy links. Tests index into the data array, so position 0 is
     * "One" and position 1 is "Two".
     */
    private static final String APPS = "{\"ac_link\":\"http://apps.example/account\",\"privacy_link\":\"http://apps.example/policy\",\"data\":["
            + "{\"application_name\":\"One\",\"application_link\":\"http://apps.example/one\",\"icon\":\"one.png\"},"
            + "{\"application_name\":\"Two\",\"application_link\":\"http://apps.example/two\",\"icon\":\"two.png\"}]}";
    /**
     * The toast text the app shows when no activity can handle a link.
     */
    private static final String NO_PLAY = "You don't have Google Play installed";
    private final Application app = RuntimeEnvironment.getApplication();
    private final PrefsStore prefs = PrefsStore.getInstance(app);
    private final AtomicInteger hits = new AtomicInteger();
    /**
     * body and path are volatile because the server thread reads body and writes path while the
     * test thread does the opposite.
     */
    private volatile String body = "{}";
    private volatile String path;
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 0 uses the default.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // The "/" context matches every request path.
        server.createContext("/", exchange -> {
            hits.incrementAndGet();
            path = exchange.getRequestURI().getPath();
            byte[] bytes = body.getBytes("UTF-8");
            // Every request gets a 200 with the exact byte length of body, whatever the path.
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        AppConstants.serverUrl = "http://localhost:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void goOffline() {
        // A null active network makes the app's connectivity check report offline for activities
        // started afterwards.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private String hoursAgo(int hours) {
        // Formats day-month-year with a 24-hour clock, the pattern these tests store under
        // time_of_get_app_splash. The long factor keeps the product in long, so hoursAgo(7)
        // subtracts 25 200 000 ms.
        return new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date(System.currentTimeMillis() - hours * 3600000L));
    }

    private String appName(GridView grid, int position) {
        // Builds a fresh row view from the adapter rather than reading the on-screen child, so it
        // works before the grid has laid out.
        return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.app_name)).getText().toString();
    }

    @Test
    public void showsHomeButtons() {
        MainActivity main = start();
        // isShown requires the view and all its ancestors to be visible.
        assertTrue(main.findViewById(R.id.btn_gallery).isShown());
        assertTrue(main.findViewById(R.id.btn_mycreation).isShown());
        assertTrue(main.findViewById(R.id.btn_more).isShown());
    }

    @Test
    public void moreAppsComeFromServerAndOpenTheirLinks() throws Exception {
        body = APPS;
        MainActivity main = start();
        final GridView grid = main.findViewById(R.id.grid_More_Apps);
        // The adapter is set only after the background fetch finishes and posts its result, and
        // waitFor runs the looper until that happens.
        waitFor(() -> grid.getAdapter() != null);
        assertEquals("/main_5/" + AppConstants.splashKey, path);
        // The raw answer is cached word for word.
        assertEquals(APPS, prefs.get("splash1_json"));
        assertEquals("http://apps.example/account", AppConstants.acLink);
        assertEquals("http://apps.example/policy", AppConstants.privacyLink);
        assertEquals(View.VISIBLE, main.findViewById(R.id.lll).getVisibility());
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("Two", appName(grid, 1));

        // Clicking position 1 should open the second app's link.
        grid.performItemClick(null, 1, 1);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://apps.example/two", open.getDataString());
        // checkActivities(true) makes starting an activity with no matching handler throw, so the
        // second click goes down the app's no-handler path and shows the toast.
        shadowOf(app).checkActivities(true);
        grid.performItemClick(null, 1, 1);
        assertEquals(NO_PLAY, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cachedAppsServeForSixHoursThenAreFetchedAgain() throws Exception {
        prefs.put("splash1_json", APPS);
        // A five-hour-old fetch is inside the six-hour window, so the grid fills from the cache
        // and no request is made.
        prefs.put("time_of_get_app_splash", hoursAgo(5));
        body = APPS.replace("Two", "Three");
        GridView cached = start().findViewById(R.id.grid_More_Apps);
        assertEquals("Two", appName(cached, 1));
        assertEquals(0, hits.get());

        // Seven hours is past the window, so the next start fetches again and shows the changed
        // name.
        prefs.put("time_of_get_app_splash", hoursAgo(7));
        final GridView fetched = start().findViewById(R.id.grid_More_Apps);
        waitFor(() -> fetched.getAdapter() != null);
        assertEquals("Three", appName(fetched, 1));
        assertEquals(1, hits.get());
    }

    @Test
    public void missingOrMalformedDataLeavesGridEmpty() throws Exception {
        // A fresh timestamp keeps the cache in use; without a data array there is no adapter, yet
        // the links are still read.
        prefs.put("time_of_get_app_splash", hoursAgo(0));
        prefs.put("splash1_json", "{\"ac_link\":\"http://apps.example/a\"}");
        assertNull(((GridView) start().findViewById(R.id.grid_More_Apps)).getAdapter());
        assertEquals("http://apps.example/a", AppConstants.acLink);
        // Text that cannot be parsed also leaves the grid without an adapter and sends no request.
        prefs.put("splash1_json", "not json");
        assertNull(((GridView) start().findViewById(R.id.grid_More_Apps)).getAdapter());
        assertEquals(0, hits.get());
        // an empty array asks the server again
        prefs.put("splash1_json", "{\"data\":[]}");
        start();
        waitFor(() -> hits.get() == 1);
    }

    @Test
    public void privacyPolicyOpensOnlyOnline() {
        MainActivity main = start();
        // Online, the privacy link opens WebActivity, and its first content child is a WebView
        // loading AppConstants.privacyLink.
        main.findViewById(R.id.privacy_policy).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        ViewGroup content = Robolectric.buildActivity(WebActivity.class, web).setup().get().findViewById(android.R.id.content);
        assertEquals(AppConstants.privacyLink, shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl());

        // Offline, the same click only shows a toast and starts nothing.
        goOffline();
        main.findViewById(R.id.privacy_policy).performClick();
        assertEquals("No Internet Connection..", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void moreButtonOpensAccountLink() {
        // body stays {}, so the fetched answer carries no ac_link and this preset value survives
        // start-up.
        AppConstants.acLink = "http://apps.example/more";
        MainActivity main = start();
        main.findViewById(R.id.btn_more).performClick();
        assertEquals("http://apps.example/more", shadowOf(main).getNextStartedActivity().getDataString());
        shadowOf(app).checkActivities(true);
        main.findViewById(R.id.btn_more).performClick();
        assertEquals(NO_PLAY, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void grantedShareSendsLauncherIcon() {
        MainActivity main = start();
        // Request code 1 with a grant goes straight to sharing, without any click.
        main.onRequestPermissionsResult(1, new String[]{"android.permission.READ_EXTERNAL_STORAGE"},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        // The launcher icon is written to image.png in the external cache before it is sent.
        assertTrue(new File(main.getExternalCacheDir(), "image.png").length() > 0);
    }

    @Test
    public void galleryPermissionAnswers() {
        MainActivity main = start();
        main.findViewById(R.id.btn_gallery).performClick();
        // Records the request the gallery button made, so later checks can tell whether another
        // request followed.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // an interrupted request brings no results
        main.onRequestPermissionsResult(asked.requestCode, new String[0], new int[0]);
        // a denial with do-not-ask-again is not asked again
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // assertSame proves that no new permission request was made after the denial.
        assertSame(asked, shadowOf(main).getLastRequestedPermission());
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // A grant opens the image picker.
        assertEquals(SelectImageActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backAsksTwiceWithoutAppsElseOpensExitScreen() {
        MainActivity main = start();
        // A fresh test has no cached apps, so the first back press only toasts.
        main.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        // Three seconds let the two-press window lapse: the next press counts as a first press
        // again, and only the press after it finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());

        // With cached apps, back opens BackActivity instead, and its grid shows the same apps in
        // the same order.
        prefs.put("splash1_json", APPS);
        MainActivity withApps = start();
        withApps.onBackPressed();
        Intent back = shadowOf(withApps).getNextStartedActivity();
        assertEquals(BackActivity.class.getName(), back.getComponent().getClassName());
        BackActivity exit = Robolectric.buildActivity(BackActivity.class, back).setup().get();
        GridView grid = exit.findViewById(R.id.grid_back_apps);
        assertEquals("One", appName(grid, 0));
        grid.performItemClick(null, 0, 0);
        assertEquals("http://apps.example/one", shadowOf(exit).getNextStartedActivity().getDataString());
        // The stay button restarts MainActivity and finishes the exit screen.
        exit.findViewById(R.id.btn_stay).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(exit).getNextStartedActivity().getComponent().getClassName());
        assertTrue(exit.isFinishing());
    }

    @Test
    public void firstRunSendsOneMessage() throws Exception {
        // dynamicPort moves the SMTP server to a free port, which is then copied into
        // AppConstants.mailPort.
        GreenMail mail = new GreenMail(new ServerSetup(0, "localhost", "smtp").dynamicPort());
        mail.start();
        try {
            AppConstants.mailHost = "localhost";
            AppConstants.mailPort = mail.getSmtp().getPort();
            start();
            // Waits up to 10 s for one message, whose subject is the app name.
            assertTrue(mail.waitForIncomingEmail(10000, 1));
            assertEquals(app.getString(R.string.app_name), mail.getReceivedMessages()[0].getSubject());
            // A second start must not send again: waiting 1 s for a total of two messages fails.
            start();
            assertFalse(mail.waitForIncomingEmail(1000, 2));
        } finally {
            mail.stop();
        }
    }

    @Test
    public void newerVersionCodePromptsUpdate() {
        // A fresh timestamp keeps the cached JSON in use, and version_code 2 is above the
        // installed code, so the dialog appears on start.
        prefs.put("time_of_get_app_splash", hoursAgo(0));
        prefs.put("splash1_json", "{\"version_code\":2}");
        MainActivity main = start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the button click before the started intent is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());

        // reset clears the recorded dialog, so a null afterwards proves that no new dialog was
        // shown.
        ShadowAlertDialog.reset();
        prefs.put("splash1_json", "{\"version_code\":1}");
        start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void nativeAdOnlineBannerOffline() {
        MainActivity main = start();
        // Online, the native ad is filled and the banner stays INVISIBLE, which keeps its space.
        assertNotNull(main.findViewById(R.id.native_ad_container).findViewById(R.id.native_ad_call_to_action));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.banner_layout).getVisibility());

        goOffline();
        MainActivity offline = start();
        // Offline, the banner shows and the native ad container is removed from layout.
        assertEquals(View.VISIBLE, offline.findViewById(R.id.banner_layout).getVisibility());
        assertEquals(View.GONE, offline.findViewById(R.id.native_ad_container).getVisibility());
        // the interstitial shows nothing and My Creation opens
        offline.findViewById(R.id.btn_mycreation).performClick();
        assertEquals(MyCreationActivity.class.getName(), shadowOf(offline).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void resumeResetsEditorState() {
        // Non-default editor values that resuming MainActivity must reset to Jalousie_BT, music
        // off and no selection.
        ServiceHelper.selectedTheme = MovieTheme.Slide_RL;
        ServiceHelper.musicEnabled = true;
        ServiceHelper.selectedImages.add(new MediaItem());
        start();
        assertEquals(MovieTheme.Jalousie_BT, ServiceHelper.selectedTheme);
        assertFalse(ServiceHelper.musicEnabled);
        assertTrue(ServiceHelper.selectedImages.isEmpty());
    }
}
