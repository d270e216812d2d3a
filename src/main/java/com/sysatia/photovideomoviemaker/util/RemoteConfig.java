/*
 * Sends one blocking HTTP request to the app-list server and reports the result through a
 * two-method callback instead of a return value. fetch builds the address from
 * AppConstants.serverUrl, sends params either as the body or as the query, and reads the whole
 * answer into memory as UTF-8 text. It then calls exactly one of the two callback methods, unless
 * onSuccess itself throws. Each of the connect and read steps can block its caller for up to 15 s.
 */
package com.sysatia.photovideomoviemaker.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Requests the app-list server on the caller's thread.
 */
public class RemoteConfig {

    public interface ResponseCallback {
        void onError(int code, String message);

        void onSuccess(int code, String body);
    }

    /**
     * Requests AppConstants.serverUrl + path: a POST with params as its body, or a GET with params
     * as its query. A 2xx answer goes to onSuccess with its body; any other answer, or a failure
     * to connect (code -1), goes to onError.
     */
    public static void fetch(String params, String path, boolean post, ResponseCallback callback) {
        try {
            String address = AppConstants.serverUrl + path;
            // With empty params no "?" is added, and for a POST the params go in the body instead.
            if (!post && params.length() > 0) {
                address += "?" + params;
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (post) {
                // With setDoOutput, HttpURLConnection sends a POST; it has to be set before
                // getOutputStream is called.
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(params.getBytes("UTF-8"));
                out.close();
            }
            int code = connection.getResponseCode();
            // Integer division maps 200-299 to 2, so a 304 (3) or a 404 (4) goes to onError
            // together with the status text.
            if (code / 100 != 2) {
                callback.onError(code, connection.getResponseMessage());
                return;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns up to 4096 bytes per call and -1 at end of stream.
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            callback.onSuccess(code, body.toString("UTF-8"));
        } catch (Exception e) {
            // Any exception lands here, including one thrown inside onSuccess, so such a callback
            // would receive onError as well.
            callback.onError(-1, e.toString());
        }
    }
}
