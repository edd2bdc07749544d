/*
 * Plain HTTP requests through HttpURLConnection. The params go as a form-encoded body for POST and
 * as the query string otherwise. The reply's body is returned, or "" when the request fails.
 */
package com.velbedor;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class HTTPHelper {
    /**
     * Applies to the connect and to each read separately, so a slow reply that keeps sending data
     * can take longer than ten seconds in total.
     */
    private static final int TIMEOUT_MS = 10000;

    /**
     * The method string goes to setRequestMethod as given. An unknown name throws there and ends
     * in the catch, which returns "". Only POST, compared without case, sends params as a body.
     */
    public static String getHttpResult(String url, String params, String method, Map<String, String> headers) {
        HttpURLConnection connection = null;
        try {
            boolean isPost = "POST".equalsIgnoreCase(method);
            // For GET with params "a=1&b=2", the target is url + "?a=1&b=2". The params are
            // appended exactly as given, so the caller must have encoded them.
            String target = (isPost || params == null || params.isEmpty()) ? url : url + "?" + params;
            connection = (HttpURLConnection) new URL(target).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // A caller's Content-Type header is overwritten here, because the caller's headers
            // were set first and setRequestProperty replaces values.
            if (isPost && params != null) {
                byte[] body = params.getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // Content-Length is the UTF-8 byte count, not the character count. For example,
                // "n=é" is 3 characters but 4 bytes.
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            // getResponseCode sends the request and waits for the status. For 4xx and 5xx replies
            // the body is not read, and the caller gets "" just as for a network failure.
            if (connection.getResponseCode() >= 400) {
                Log.e("HTTPHelper", "request failed: " + connection.getResponseCode());
                return "";
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                reply.write(buffer, 0, read);
            }
            in.close();
            // All bytes are gathered before decoding, so a multi-byte character split across two
            // 4096-byte reads still decodes correctly.
            return reply.toString("UTF-8");
        } catch (Exception e) {
            Log.e("HTTPHelper", "request failed: " + e);
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
