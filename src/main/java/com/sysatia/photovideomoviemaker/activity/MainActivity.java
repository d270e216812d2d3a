/*
 * Runs the app's home screen: it sets up the ffmpeg binary first, then either hands over to
 * ProgressActivity when a video or image service is still running, or sets up ads, a one-time
 * GmSender call, the buttons, an update check and the more-apps list. The more-apps list comes
 * from a JSON response cached in PrefsStore under splash1_json. checkSplashTime refetches it
 * through RemoteConfig on a background thread when six or more hours have passed or the cache has
 * no app list, and loadSplashData parses it into the static imageUrls, appNames and appLinks lists
 * and fills the grid on the UI thread. Buttons open SelectImageActivity or MyCreationActivity, and
 * onRequestPermissionsResult resumes the requested action by request code. onResume resets the
 * editor state held in ServiceHelper, and onBackPressed decides between a double-press exit and
 * BackActivity.
 */
package com.sysatia.photovideomoviemaker.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.MediaView;
import com.facebook.ads.d;
import com.facebook.ads.e;
import com.facebook.ads.i;
import com.facebook.ads.l;
import com.github.hiteshsondhi88.libffmpeg.f;
import com.google.android.gms.ads.c_2;
import com.sysatia.photovideomoviemaker.R;
import com.sysatia.photovideomoviemaker.adapter.AppListAdapter;
import com.sysatia.photovideomoviemaker.adapter.ServiceHelper;
import com.sysatia.photovideomoviemaker.helper.GmSender;
import com.sysatia.photovideomoviemaker.helper.PrefsStore;
import com.sysatia.photovideomoviemaker.services.Imageservice;
import com.sysatia.photovideomoviemaker.services.MovieTheme;
import com.sysatia.photovideomoviemaker.services.VideoService;
import com.sysatia.photovideomoviemaker.util.AppConstants;
import com.sysatia.photovideomoviemaker.util.RemoteConfig;
import com.sysatia.photovideomoviemaker.util.UpdateChecker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The empty a to e overrides near the end of the class satisfy the two implemented interfaces; the
 * ad setup in this class registers its own anonymous listeners rather than the activity itself.
 */
public class MainActivity extends AppCompatActivity implements d, i {

    ImageView galleryButton, myCreationButton, moreButton;
    UpdateChecker updateChecker;
    /**
     * Static, so every instance shares the last preferences object and editor that initGmFlag
     * assigned.
     */
    static SharedPreferences prefs;
    static SharedPreferences.Editor prefsEditor;
    LinearLayout nativeAdContainer;
    private com.google.android.gms.ads.h interstitialAd;
    private LinearLayout adUnitView;
    private LinearLayout bannerLayout;
    private l nativeAd;
    /**
     * Holds the stored "gm" preference, "0" before the GmSender call has been started and "1"
     * after.
     */
    String gmFlag;
    int launchCount = 0;
    private ServiceHelper serviceHelper;
    int appOpenCount = 0;
    /**
     * Both are recomputed by checkSplashTime on each call, and elapsedHours alone decides whether
     * the cached list is used or a fetch starts.
     */
    private long elapsedMillis = 0;
    private int elapsedHours = 0;

    private static int retryCount = 1;

    private LinearLayout splashLayout;
    private PrefsStore prefsStore;
    private com.facebook.ads.g fbInterstitialAd;
    /**
     * loadSplashData rebuilds imageUrls, appNames and appLinks together in the same order, so
     * index i in each list describes the same app; grid clicks rely on this by reading appLinks at
     * the clicked position.
     */
    public static ArrayList<String> imageUrls = new ArrayList<>();
    public static ArrayList<String> appNames = new ArrayList<>();
    public static ArrayList<String> appLinks = new ArrayList<>();
    public static ArrayList<String> shareTitles = new ArrayList<>();
    public static ArrayList<Uri> uris = new ArrayList<>();

    public static ArrayList<String> paths = new ArrayList<>();
    /**
     * splashLoaded turns true after a successful fetch and stops loadSplashData from fetching
     * again; hasApps turns true once a non-empty "data" array is parsed and changes what
     * onBackPressed does.
     */
    private boolean splashLoaded = false, hasApps = false;
    GridView moreAppsGrid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        moreAppsGrid = (GridView) findViewById(R.id.grid_More_Apps);

        //loading ffmpeg lib
        try {
            // A failure here is only logged, and the rest of onCreate still runs.
            loadFfmpeg();
        } catch (com.github.hiteshsondhi88.libffmpeg.a.a_2 notSupported) {
            notSupported.printStackTrace();
        }
        findViewById(R.id.privacy_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNetworkAvailable()) {
                    startActivity(new Intent(getApplicationContext(), WebActivity.class));
                } else {
                    Toast.makeText(MainActivity.this, "No Internet Connection..", Toast.LENGTH_SHORT).show();
                }

            }
        });

        Log.i("MainActivity", "oncreate: " + f.b(this));
        // make the ffmpeg binary executable
        try {
            // waitFor blocks onCreate until chmod exits, so the mode change is done before
            // anything later in the method runs; an interrupted wait or a failed start is only
            // logged.
            String[] complexCommand = {"/system/bin/chmod", "755", f.b(this)};
            java.lang.Process process = new ProcessBuilder(complexCommand).start();
            try {
                process.waitFor();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            process.destroy();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // On this path none of the setup below runs, so prefsStore, serviceHelper and the ad
        // fields are left unset.
        if (isServiceRunning()) {
            startActivity(new Intent(this, ProgressActivity.class));
            overridePendingTransition(0, 0);
            finish();
        } else {
            e.a("YOUR_TEST_DEVICE_HASH");
            // The order matters: prefsStore and serviceHelper must exist before startUpdateCheck
            // and checkSplashTime use them, interstitialAd must be assigned before
            // loadInterstitial reads it, and setupButtons must find splashLayout before
            // loadSplashData posts work that shows it.
            prefsStore = PrefsStore.getInstance(this);
            serviceHelper = new ServiceHelper();
            setupNativeAds();
            interstitialAd = createInterstitial();
            loadInterstitial();
            initGmFlag();
            setupButtons();
            startUpdateCheck();
            checkSplashTime();
            printKeyHash();
        }
    }

    /**
     * True if either service class is reported running, which sends the user to ProgressActivity
     * instead of the home screen.
     */
    private boolean isServiceRunning() {
        return ServiceHelper.isRunning(this, VideoService.class)
                || ServiceHelper.isRunning(this, Imageservice.class);
    }

    /**
     * Exactly one of the two happens: the update prompt is shown, or, when no update is available,
     * serviceHelper.start runs.
     */
    private void startUpdateCheck() {
        updateChecker = new UpdateChecker(this);
        if (updateChecker.isAvailable())
            updateChecker.show();
        else
            serviceHelper.start(getApplicationContext());
    }

    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // for Marshmallow
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // This runs for every permission result, whatever the code or outcome, so
        // serviceHelper.start can be called again each time a permission dialog closes while no
        // update is available.
        if (!updateChecker.isAvailable())
            serviceHelper.start(getApplicationContext());

        // An interrupted request delivers no results, so nothing is granted or asked again.
        if (grantResults.length == 0)
            return;
        switch (requestCode) {
            case 1: {
                // Request code 1 leads to shareApp, 3 to openGallery and 15 to openMyCreation. On
                // denial the same permission is asked again with the same code, so the dialog
                // repeats until the user grants it or asks not to be asked again.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // open share
                    shareApp();
                } else {
                    // Request permission again
                    if (checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED
                            && shouldShowRequestPermissionRationale("android.permission.READ_EXTERNAL_STORAGE"))
                        requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 1);
                }
                return;
            }

            case 3: {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // open gallery
                    openGallery();

                } else {
                    // Request permission again
                    if (checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED
                            && shouldShowRequestPermissionRationale("android.permission.WRITE_EXTERNAL_STORAGE"))
                        requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 3);
                }
                return;
            }

            case 15: {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // open my creation
                    openMyCreation();

                } else {
                    // Request permission again
                    if (checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED
                            && shouldShowRequestPermissionRationale("android.permission.READ_EXTERNAL_STORAGE"))
                        requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 15);
                }
                return;
            }
        }

    }

    /**
     * Rewrites the launcher icon as a full-quality PNG to image.png in the external cache on every
     * call, then offers it through a chooser with the store link for this package as text. Any
     * write failure is rethrown as a RuntimeException, so sharing ends the app instead of
     * continuing without the image.
     */
    private void shareApp() {
        Bitmap icon = BitmapFactory.decodeResource(getResources(),
                R.mipmap.ic_launcher);
        File file = new File(getExternalCacheDir() + "/image.png");
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(file);
            icon.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("image/*");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
        sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        startActivity(Intent.createChooser(sharingIntent, "Share Image using"));
    }

    /**
     * Sends the GmSender call at most once per install. Example: on the first launch while
     * offline, the stored value goes from empty to "0" and nothing is sent; on the next online
     * launch "0" starts GmSender and stores "1"; every later launch does nothing. The flag becomes
     * "1" as soon as the task is started, not when it finishes, and any exception on the way is
     * swallowed.
     */
    private void initGmFlag() {

        prefs = this.getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        gmFlag = prefs.getString("gm", "");
        if (launchCount == 0 && gmFlag.equals("")) {
            SharedPreferences.Editor ed = prefs.edit();
            ed.putString("gm", "0");// false= 0 and true = 1
            ed.commit();
            gmFlag = prefs.getString("gm", "");
        }
        if (isNetworkAvailable()) {
            try {
                if (gmFlag.equals("0")) {
                    new GmSender(getApplicationContext()).execute(getString(R.string.app_name));
                    prefsEditor = prefs.edit();
                    prefsEditor.putString("gm", "1");
                    prefsEditor.commit();
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * The listener only logs: callback a with a message as a failure and b with a message as a
     * success, while the three no-argument callbacks do nothing. The declared exception is caught
     * by onCreate.
     */
    private void loadFfmpeg() throws com.github.hiteshsondhi88.libffmpeg.a.a_2 {

        Log.e("loadLib", "call");
        com.github.hiteshsondhi88.libffmpeg.c.a(this).a(new com.github.hiteshsondhi88.libffmpeg.d() {

            @Override
            public void a(String message) {
                Log.e("ffmpeg failure", message);
            }

            @Override
            public void b(String message) {
                Log.e("ffmpeg success", message);
            }

            @Override
            public void a() {

            }

            @Override
            public void b() {

            }

            @Override
            public void c() {

            }
        });
    }

    /**
     * onActivityResult acts only on request code 2, so the result of this launch (code 23) is not
     * read here.
     */
    private void openGallery() {
        Intent galleryIntent = new Intent(MainActivity.this, SelectImageActivity.class);
        startActivityForResult(galleryIntent, 23);
        // Shows the interstitial only if the one requested in the latest onResume has finished
        // loading; otherwise the gallery opens alone.
        showFbInterstitial();
    }

    /**
     * As with the gallery, request code 112 is not handled by onActivityResult.
     */
    private void openMyCreation() {
        Intent intent = new Intent(this, MyCreationActivity.class);
        startActivityForResult(intent, 112);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result for request code 2 is acted on: it passes RESULT_OK to this activity's
        // caller and closes the home screen.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 2:
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }
    }

    private void fetchSplashJson() {
        // The fetch runs on a new thread so the network call stays off the UI thread; on error
        // nothing is cached and splashLoaded stays false, so a later loadSplashData with an empty
        // cache can try again.
        new Thread(new Runnable() {
            @Override
            public void run() {
                RemoteConfig.fetch("", "main_5/" + AppConstants.splashKey, false,
                        new RemoteConfig.ResponseCallback() {
                            @Override
                            public void onError(int code, String message) {
                            }

                            @Override
                            public void onSuccess(int code, String response) {
                                // Set before the cached data is reloaded, so an empty body or an
                                // empty "data" array in this response does not start another
                                // fetch from loadSplashData.
                                splashLoaded = true;
                                System.out.println("Response-" + response);
                                System.out.println("Code-" + code);
                                // The raw body is cached even if it is not valid JSON;
                                // loadSplashData then only logs the JSONException.
                                prefsStore.put("splash1_json", response);
                                // Saving the time before calling checkSplashTime makes that call
                                // see about 0 elapsed hours, so it reloads from the cache instead
                                // of fetching again.
                                saveSplashTime();
                                checkSplashTime();

                            }
                        });
            }
        }).start();
    }


    void saveSplashTime() {
        Calendar cal = Calendar.getInstance();
        // This pattern must stay identical to the one in checkSplashTime, which parses the saved
        // string back with it.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String currentDateTime = sdf.format(cal.getTime());
        prefsStore.put("time_of_get_app_splash", currentDateTime);
    }

    /**
     * The current time is formatted and parsed again so both dates have second precision. When no
     * time is saved yet, parsing fails, elapsedHours becomes 0, and loadSplashData then fetches
     * because the cache is empty.
     */
    private void checkSplashTime() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String currentDateTime = sdf.format(cal.getTime());
        String lastApiHitTime = prefsStore.get("time_of_get_app_splash");
        try {
            Date currentDate = sdf.parse(currentDateTime);
            Date lastHitDate = sdf.parse(lastApiHitTime);
            elapsedMillis = currentDate.getTime() - lastHitDate.getTime();
            elapsedHours = (int) (elapsedMillis / (1000 * 60 * 60));
        } catch (Exception e) {
            e.printStackTrace();
            elapsedHours = 0;
        }
        //fetch splash json only if 6hr passed after last fetched
        if (elapsedHours >= 0 && elapsedHours < 6) {
            loadSplashData();
        } else {
            if (isNetworkAvailable()) {
                fetchSplashJson();
            } else {
                loadSplashData();
            }
        }
    }

    /**
     * May run on the fetch thread, reached through onSuccess and checkSplashTime, which is why
     * view changes below are posted with runOnUiThread.
     */
    private void loadSplashData() {

        String jsonData = prefsStore.get("splash1_json");
        if (!TextUtils.isEmpty(jsonData)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonData);
                // optString returns an empty string for a missing key, so only present, non-empty
                // values replace the current AppConstants settings.
                if (jsonObject.optString("ac_link") != null && !TextUtils.isEmpty(jsonObject.optString("ac_link"))) {
                    AppConstants.acLink = (jsonObject.optString("ac_link"));
                }
                if (jsonObject.optString("privacy_link") != null && !TextUtils.isEmpty(jsonObject.optString("privacy_link"))) {
                    AppConstants.privacyLink = (jsonObject.optString("privacy_link"));
                }
                if (jsonObject.optString("banner_ad") != null && !TextUtils.isEmpty(jsonObject.optString("banner_ad"))) {
                    // Ad image names from the response are joined to the same image base path that
                    // app icons use below.
                    AppConstants.bannerImageUrl = ("http://apps.example/images/"
                            + jsonObject.optString("banner_ad"));
                }
                if (jsonObject.optString("banner_link") != null && !TextUtils.isEmpty(jsonObject.optString("banner_link"))) {
                    AppConstants.bannerLink = (jsonObject.optString("banner_link"));
                }
                if (jsonObject.optString("fullscr_ad") != null && !TextUtils.isEmpty(jsonObject.optString("fullscr_ad"))) {
                    AppConstants.fullscrImageUrl = ("http://apps.example/images/"
                            + jsonObject.optString("fullscr_ad"));
                }
                if (jsonObject.optString("fullscr_link") != null && !TextUtils.isEmpty(jsonObject.optString("fullscr_link"))) {
                    AppConstants.fullscrLink = (jsonObject.optString("fullscr_link"));
                }

                // A missing or non-array "data" throws here; the catch leaves the grid unchanged
                // and starts no fetch, but the settings above stay applied.
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                // The three lists are cleared and refilled in step; an entry missing any of the
                // three keys throws partway through, leaving the lists partly filled and no new
                // adapter set.
                if (jsonArray.length() != 0) {
                    hasApps = true;
                    imageUrls.clear();
                    appNames.clear();
                    appLinks.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject appObject = jsonArray.getJSONObject(i);
                        String appName = appObject.getString("application_name");
                        String appLink = appObject.getString("application_link");
                        String appIcon = appObject.getString("icon");
                        System.out.println("photo_name -" + appName);
                        System.out.println("photo_link -" + appLink);
                        System.out.println("photo_icon -" + appIcon);
                        imageUrls.add("http://apps.example/images/" + appIcon);
                        appNames.add(appName);
                        appLinks.add(appLink);

                    }
                    final AppListAdapter adapter = new AppListAdapter(MainActivity.this, appLinks, imageUrls, appNames);
                    // Shows the more-apps section and sets the grid adapter on the UI thread,
                    // since this method can be running on the fetch thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            splashLayout.setVisibility(View.VISIBLE);
                            moreAppsGrid.setAdapter(adapter);
                        }
                    });
                } else {
                    // An empty list starts one fetch per activity instance; after a successful
                    // fetch, splashLoaded stops this branch from fetching in a loop.
                    if (!splashLoaded)
                        fetchSplashJson();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            if (!splashLoaded)
                fetchSplashJson();
        }


        // Set on every call, whether or not any apps were loaded; an app that cannot open the link
        // gets a toast instead of a crash.
        moreAppsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Uri uri = Uri.parse(appLinks.get(position));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(MainActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    //for printing key hash in log cat
    private void printKeyHash() {
        // Logs a Base64 SHA-1 digest of each signing certificate; flag 0 is Base64.DEFAULT, so
        // each logged key ends with a newline.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String key = new String(Base64.encode(md.digest(), 0));
                Log.e("hash key", key);
            }
        } catch (PackageManager.NameNotFoundException e1) {
            Log.e("name not found", e1.toString());
        } catch (NoSuchAlgorithmException e) {
            Log.e("no such an algorithm", e.toString());
        } catch (Exception e) {
            Log.e("exception", e.toString());
        }
    }

    /**
     * No active network counts as offline, and a network that is still connecting counts as
     * available.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }


    // INTERS ADS

    private com.google.android.gms.ads.h createInterstitial() {

        // The listener's callback c calls loadInterstitial, so a new request is made each time c
        // fires; the other two callbacks do nothing.
        com.google.android.gms.ads.h interstitial = new com.google.android.gms.ads.h(this);
        interstitial.a(getString(R.string.interstitial_full_screen));
        interstitial.a(
                new com.google.android.gms.ads.a_2() {
                    @Override
                    public void a() {
                    }

                    @Override
                    public void b() {

                    }

                    @Override
                    public void c() {
                        loadInterstitial();
                    }
                });
        return interstitial;
    }

    /**
     * Reads interstitialAd directly, so it must only run after createInterstitial has assigned it,
     * as onCreate does.
     */
    private void loadInterstitial() {

        c_2 adRequest = new c_2.a_2().a();
        interstitialAd.a(adRequest);
    }

    private void showInterstitial() {
        // If the object is missing or a() returns false, nothing is shown and the button action
        // goes ahead alone.
        if (interstitialAd != null && interstitialAd.a()) {
            interstitialAd.b();
        }
    }

    /**
     * Online, the banner is made INVISIBLE, which keeps its space, and the native container is
     * shown; offline, the banner shows and the container is GONE with no ad requested.
     */
    private void setupNativeAds() {

        bannerLayout = (LinearLayout) findViewById(R.id.banner_layout);
        nativeAdContainer = (LinearLayout) findViewById(R.id.native_ad_container);
        if (isNetworkAvailable()) {
            bannerLayout.setVisibility(View.INVISIBLE);
            nativeAdContainer.setVisibility(View.VISIBLE);
            nativeAd = new l(this, getString(R.string.native_fb));
            nativeAd.a(new d() {
                @Override
                public void a(com.facebook.ads.a_2 ad) {
                    // Create native UI using the ad metadata.
                    LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
                    // Each successful load callback inflates and adds another ad_unit view and
                    // another AdChoices view; nothing removes earlier ones.
                    adUnitView = (LinearLayout) inflater.inflate(R.layout.ad_unit, nativeAdContainer, false);

                    nativeAdContainer.addView(adUnitView);

                    ImageView nativeAdIcon = (ImageView) adUnitView.findViewById(R.id.native_ad_icon);
                    TextView nativeAdTitle = (TextView) adUnitView.findViewById(R.id.native_ad_title);
                    MediaView nativeAdMedia = (MediaView) adUnitView.findViewById(R.id.native_ad_media);
                    TextView nativeAdSocialContext = (TextView) adUnitView.findViewById(R.id.native_ad_social_context);
                    TextView nativeAdBody = (TextView) adUnitView.findViewById(R.id.native_ad_body);
                    Button nativeAdCallToAction = (Button) adUnitView.findViewById(R.id.native_ad_call_to_action);

                    // Setting the Text.
                    nativeAdCallToAction.setText(nativeAd.h());
                    nativeAdTitle.setText(nativeAd.f());
                    nativeAdSocialContext.setText(nativeAd.i());
                    nativeAdBody.setText(nativeAd.g());

                    // Downloading and setting the ad icon.
                    l.a(nativeAd.d(), nativeAdIcon);

                    // Show the ad media
                    nativeAdMedia.setNativeAd(nativeAd);

                    // Add the AdChoices icon
                    LinearLayout adChoicesContainer = (LinearLayout) findViewById(R.id.ad_choices_container);
                    com.facebook.ads.b adChoicesView = new com.facebook.ads.b(MainActivity.this, nativeAd, true);
                    adChoicesContainer.addView(adChoicesView);

                    // Only the title and call-to-action views are passed to the registration call
                    // below, together with the container.
                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(nativeAdTitle);
                    clickableViews.add(nativeAdCallToAction);


                    // Registering the onClick listener to the native ad.
                    nativeAd.a(nativeAdContainer, clickableViews);
                }

                @Override
                public void a(com.facebook.ads.a_2 ad, com.facebook.ads.c adError) {
                    // Native ad failed to load, log the error
                    Log.d("abcd", adError.b() + "");
                }

                @Override
                public void b(com.facebook.ads.a_2 ad) {

                }

                @Override
                public void c(com.facebook.ads.a_2 ad) {

                }
            });

            // Load the Native Ad.
            nativeAd.b();
        } else {
            bannerLayout.setVisibility(View.VISIBLE);
            nativeAdContainer.setVisibility(View.GONE);
        }
    }

    //   App btn listeners

    private void setupButtons() {
        // splashLayout is looked up here, before checkSplashTime runs, because loadSplashData
        // makes it visible.
        splashLayout = (LinearLayout) findViewById(R.id.lll);
        galleryButton = (ImageView) findViewById(R.id.btn_gallery);
        myCreationButton = (ImageView) findViewById(R.id.btn_mycreation);
        moreButton = (ImageView) findViewById(R.id.btn_more);

        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // Below Android M, storage permission is granted at install, so the gallery opens
                // directly; on M and later a missing READ_EXTERNAL_STORAGE is requested with code
                // 3, which onRequestPermissionsResult maps back to openGallery.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    openGallery();
                } else {
                    if (checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
                        openGallery();
                    } else {

                        if (checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED)
                            requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 3);
                    }
                }

            }
        });
        // My Creation opens without a permission check, and the interstitial, if loaded, is shown
        // after the launch.
        myCreationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMyCreation();
                showInterstitial();
            }
        });
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // acLink holds the ac_link from the cached JSON once loadSplashData has parsed it,
                // and the AppConstants value before that.
                Uri uri = Uri.parse(AppConstants.acLink);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(MainActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    /**
     * Empty implementations required by the two interfaces the activity declares; no ad in this
     * class uses them.
     */
    @Override
    public void a(com.facebook.ads.a_2 ad) {

    }

    @Override
    public void a(com.facebook.ads.a_2 ad, com.facebook.ads.c adError) {

    }

    @Override
    public void b(com.facebook.ads.a_2 ad) {

    }

    /**
     * Called from every onResume, so each return to this screen creates a new interstitial object,
     * replaces the old reference and starts a fresh load; only a load failure is logged.
     */
    private void setupFbInterstitial() {
        fbInterstitialAd = new com.facebook.ads.g(this, getResources().getString(R.string.fb_interstitial));
        fbInterstitialAd.a(new i() {
            @Override
            public void a(com.facebook.ads.a_2 ad) {

            }

            @Override
            public void a(com.facebook.ads.a_2 ad, com.facebook.ads.c adError) {
                // Interstitial ad failed to load, log the error.
                Log.d("abcd", adError.b() + "");
            }

            @Override
            public void b(com.facebook.ads.a_2 ad) {

            }

            @Override
            public void c(com.facebook.ads.a_2 ad) {

            }

            @Override
            public void d(com.facebook.ads.a_2 ad) {

            }

            @Override
            public void e(com.facebook.ads.a_2 ad) {

            }
        });


        // Load ad
        fbInterstitialAd.a();
    }

    private void showFbInterstitial() {
        // Shows only when the current object reports ready through b(), which depends on the load
        // started in the latest onResume.
        if (fbInterstitialAd != null && fbInterstitialAd.b()) {
            fbInterstitialAd.c();
        }
    }

    @Override
    public void c(com.facebook.ads.a_2 ad) {
    }

    @Override
    public void d(com.facebook.ads.a_2 ad) {
    }

    @Override
    public void e(com.facebook.ads.a_2 ad) {
    }

    @Override
    public void onBackPressed() {
        // Double-press exit applies when no app list was loaded, or when offline with no cached
        // exit_json; otherwise BackActivity opens. Example: hasApps true and online leads to
        // BackActivity; hasApps false always needs two presses.
        if (((TextUtils.isEmpty(prefsStore.get("exit_json")) && !isNetworkAvailable())) || !hasApps) {
            if (backPressedOnce) {
                super.onBackPressed();
            } else {
                // The first press arms the flag; the Handler clears it 2000 ms later on the main
                // thread, so only a second press within two seconds exits.
                backPressedOnce = true;
                Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        backPressedOnce = false;
                    }
                }, 2000);
            }
        } else {
            // finish removes the home screen, so leaving BackActivity does not return here.
            startActivity(new Intent(this, BackActivity.class));
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // reset the editor state shared through ServiceHelper
        serviceHelper.transitionEnabled = false;
        serviceHelper.selectedIndex = -1;
        serviceHelper.musicEnabled = false;
        // Defaults for a new project: playback speed 2.0, theme Jalousie_BT, no selection and no
        // music or transitions; a new empty image list is assigned, not the old one cleared.
        serviceHelper.speed = 2.0F;
        serviceHelper.selectedTheme = MovieTheme.Jalousie_BT;
        serviceHelper.selectedImages = new ArrayList<>();
        // Requested here so a loaded interstitial can be ready for the next openGallery call.
        setupFbInterstitial();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    String[] libNames = {"ffmpeg"};

    /**
     * Read and set only by onBackPressed and its delayed reset.
     */
    boolean backPressedOnce = false;

}
