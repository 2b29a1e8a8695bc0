package com.jalberix.android.driver.network;

import android.content.Context;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends bodies as JSON, or a form as it is, and reads answers as JSON. Keeps the cookies the
 * server sets (the session that login opens) and sends them with every later call.
 */
public class Client {

    private static final String JSON = "application/json; charset=UTF-8";
    private static final String FORM = "application/x-www-form-urlencoded";

    private final Gson gson = new Gson();
    private final Map<String, String> cookies = new LinkedHashMap<String, String>();

    public Client(Context context) {
    }

    public <T> T get(String url, Class<T> cls) throws IOException, ServerErrorException {
        return execute("GET", null, null, url, cls);
    }

    public <T> T post(Object body, String url, Class<T> cls) throws IOException, ServerErrorException {
        return execute("POST", JSON, toJson(body), url, cls);
    }

    /** The form is sent as it is given, already URL-encoded. */
    public <T> T postForm(String form, String url, Class<T> cls) throws IOException, ServerErrorException {
        return execute("POST", FORM, form, url, cls);
    }

    public <T> T put(Object body, String url, Class<T> cls) throws IOException, ServerErrorException {
        return execute("PUT", JSON, toJson(body), url, cls);
    }

    private String toJson(Object body) {
        return body == null ? null : gson.toJson(body);
    }

    /**
     * A null body sends none and a null cls reads none. A status outside 2xx throws
     * ServerErrorException.
     */
    private <T> T execute(String method, String contentType, String body, String url, Class<T> cls) throws IOException, ServerErrorException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            String cookie = getCookieHeader();
            if (cookie.length() > 0) {
                connection.setRequestProperty("Cookie", cookie);
            }
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            int code = connection.getResponseCode();
            keepCookies(connection.getHeaderFields());
            if (code < 200 || code >= 300) {
                throw new ServerErrorException(code);
            }
            if (cls == null) {
                return null;
            }
            Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8");
            try {
                return gson.fromJson(reader, cls);
            } finally {
                reader.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    private synchronized String getCookieHeader() {
        StringBuilder sb = new StringBuilder();
        for (String cookie : cookies.values()) {
            if (sb.length() > 0) {
                sb.append("; ");
            }
            sb.append(cookie);
        }
        return sb.toString();
    }

    // Keeps only name=value of each Set-Cookie header; a cookie set again replaces the old one.
    private synchronized void keepCookies(Map<String, List<String>> headers) {
        for (Map.Entry<String, List<String>> header : headers.entrySet()) {
            if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
                for (String setCookie : header.getValue()) {
                    String cookie = setCookie.split(";", 2)[0].trim();
                    cookies.put(cookie.split("=", 2)[0], cookie);
                }
            }
        }
    }

    /**
     * Forgets the session's cookies.
     */
    public synchronized void close() {
        cookies.clear();
    }
}
