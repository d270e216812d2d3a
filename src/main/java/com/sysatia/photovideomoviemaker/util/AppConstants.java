/*
 * Process-wide mutable settings that the rest of the app reads: where the app-list server is, the
 * SMTP endpoint for the first-run message, the links and banner values that a server answer
 * replaces, and the saved video paths. Every field is public static and non-final, so a test can
 * point serverUrl or mailPort elsewhere before an activity starts.
 */
package com.sysatia.photovideomoviemaker.util;

import java.util.ArrayList;

/**
 * Addresses and links the app uses. The link values are replaced by the ones the app-list server
 * sends; serverUrl and the mail settings are settings that a run or a test may point elsewhere.
 */
public class AppConstants {
    // app-list server: RemoteConfig requests serverUrl + path
    public static String serverUrl = "http://apps.example/api/";
    /**
     * MainActivityTest expects the app-list request to arrive at the path main_5 followed by this
     * key.
     */
    public static String splashKey = "photovideomoviemaker";

    // SMTP server that GmSender sends the first-run message through
    public static String mailHost = "localhost";
    public static int mailPort = 25;
    public static String mailFrom = "app@apps.example";
    public static String mailTo = "owner@apps.example";

    public static String acLink = "http://apps.example/more_apps";
    public static String privacyLink = "http://apps.example/privacy.html";
    /**
     * Banner and full-screen values start empty and only change when a server answer fills them.
     */
    public static String bannerImageUrl = "";
    public static String bannerLink = "";
    public static String fullscrImageUrl = "";
    public static String fullscrLink = "";

    // paths of the saved videos that MyCreationActivity lists
    public static ArrayList<String> videoList = new ArrayList<>();
}
