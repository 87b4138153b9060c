/*
 * Sends form-encoded POST requests over HttpURLConnection and returns the reply text. Every public
 * request method goes through post, which encodes the map, sends it and reads the body only when
 * the status is 200. ReqPostData and GetXML return that body, and ReqPostDATA returns only whether
 * the status was 200. isOnline asks ConnectivityManager whether the active network is connected.
 * Each call opens and disconnects its own connection, so calls share no state.
 */
package com.evleRex.MyVodka.ApiVodka;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Requests to the app's server: the fields go as a form, the reply comes back as text. A failed
 * request gives "" (or false), never null.
 */
public class HttpTracer {
    /**
     * Milliseconds, applied separately to connecting and to each blocking read, so a slow reply
     * can take longer than five seconds in total.
     */
    private static final int TIMEOUT = 5000;

    public boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when there is no default network, and the null check
        // turns that into false.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // текст ответа сервера
    public String ReqPostData(String url, HashMap<String, String> data) {
        StringBuilder reply = new StringBuilder();
        // A non-200 status leaves reply empty, so an error page from the server also comes back as
        // "".
        return post(url, data, reply) == HttpURLConnection.HTTP_OK ? reply.toString() : "";
    }

    // true, если сервер ответил 200
    public boolean ReqPostDATA(String url, HashMap<String, String> data) {
        return post(url, data, new StringBuilder()) == HttpURLConnection.HTTP_OK;
    }

    /**
     * Sends the same request and returns the same text as ReqPostData; the name does not change
     * the request.
     */
    public String GetXML(String url, HashMap<String, String> data) {
        return ReqPostData(url, data);
    }

    /** Posts the form and puts the reply into reply; returns the HTTP status, or 0 on failure. */
    private int post(String url, Map<String, String> data, StringBuilder reply) {
        HttpURLConnection connection = null;
        try {
            StringBuilder form = new StringBuilder();
            // Fields are joined as key=value pairs separated by '&'. For example, {a=1, b=x y}
            // gives a=1&b=x+y, in the HashMap's iteration order.
            for (Map.Entry<String, String> field : data.entrySet()) {
                if (form.length() > 0) form.append('&');
                // A null value is sent as an empty value (key=) rather than the text null.
                form.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(field.getValue() == null ? "" : field.getValue(), "UTF-8"));
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // Must be set before getOutputStream; without it the connection refuses to write a
            // body.
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            // A network failure or timeout here is caught below and becomes status 0.
            int status = connection.getResponseCode();
            // The body is read only for 200; any other status leaves reply untouched.
            if (status == HttpURLConnection.HTTP_OK) reply.append(readAll(connection.getInputStream()));
            return status;
        } catch (Exception e) {
            // Any failure, such as a malformed URL or a timeout, becomes 0, which never equals
            // HTTP_OK.
            return 0;
        } finally {
            // Runs on both the normal and the exception path, so the connection is released either
            // way.
            if (connection != null) connection.disconnect();
        }
    }

    private static String readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Copies chunks of up to 4096 bytes until read stops returning bytes.
        for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
        in.close();
        // The whole body is decoded as UTF-8 in one go, so a multi-byte character split across two
        // chunks stays intact.
        return bytes.toString("UTF-8");
    }
}
