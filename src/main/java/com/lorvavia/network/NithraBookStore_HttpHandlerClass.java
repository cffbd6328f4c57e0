package com.lorvavia.network;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Posts form fields (UTF-8) to the shop's services and returns the reply body, or null on any
 * failure.
 */
public class NithraBookStore_HttpHandlerClass {
    private static final int TIMEOUT_MS = 15000;

    /**
     * Blocking; call it off the main thread. A nested JSONObject is sent as its JSON text.
     */
    public String makeServiceCall(String reqUrl, JSONObject params) {
        StringBuilder form = new StringBuilder();
        try {
            for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
                String key = keys.next();
                append(form, key, String.valueOf(params.get(key)));
            }
            return post(reqUrl, form.toString());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Posts every entry of every map on a thread of its own, since the caller is on the main
     * thread. The reply is not awaited, so this always returns null.
     */
    public String makeServiceCall(final String reqUrl, ArrayList<HashMap<String, String>> nameValuePairs) {
        final StringBuilder form = new StringBuilder();
        try {
            for (HashMap<String, String> map : nameValuePairs) {
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    append(form, entry.getKey(), entry.getValue());
                }
            }
        } catch (Exception e) {
            return null;
        }
        new Thread() {
            @Override
            public void run() {
                post(reqUrl, form.toString());
            }
        }.start();
        return null;
    }

    private static void append(StringBuilder form, String key, String value) throws Exception {
        if (form.length() > 0) {
            form.append('&');
        }
        form.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
    }

    /**
     * Returns the body of a 2xx reply, else null.
     */
    private static String post(String reqUrl, String form) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(reqUrl).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            byte[] body = form.getBytes(StandardCharsets.UTF_8);
            conn.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
            int code = conn.getResponseCode();
            if (code < 200 || code > 299) {
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] chunk = new byte[8192];
                for (int n; (n = in.read(chunk)) != -1; ) {
                    buf.write(chunk, 0, n);
                }
                return new String(buf.toByteArray(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
