/*
 * Sends one HTTP request per call on a new background thread and reports to a JsonCb either the
 * response parsed as a JSON object or a message. get and post both go through call, which joins
 * base and path with nothing between them and writes a body only for post.
 */
package com.zalrevan;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/** JSON calls to the app's web API, each on a thread of its own; callbacks come on the main thread. */
public class Api {
  /** The server's address, which each path is appended to. */
  public static String base = "http://127.0.0.1:8080/";

  public interface JsonCb {
    void ok(JSONObject d);
    void err(String m);
  }

  public static void get(String path, int timeoutMs, JsonCb cb) { call("GET", path, null, timeoutMs, cb); }

  public static void post(String path, JSONObject body, int timeoutMs, JsonCb cb) { call("POST", path, body, timeoutMs, cb); }

  private static void call(String method, String path, JSONObject body, int timeoutMs, JsonCb cb) {
    Handler main = new Handler(Looper.getMainLooper());
    new Thread(() -> {
      try {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        c.setRequestMethod(method);
        c.setConnectTimeout(timeoutMs);
        c.setReadTimeout(timeoutMs);
        if (body != null) {
          c.setDoOutput(true);
          c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
          try (OutputStream o = c.getOutputStream()) { o.write(body.toString().getBytes(StandardCharsets.UTF_8)); }
        }
        int code = c.getResponseCode();
        // Statuses of 400 and above fail without reading the body, while a 200 whose JSON reports
        // an error still reaches ok.
        if (code >= 400) throw new Exception("Server error " + code);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
          byte[] buf = new byte[8192];
          for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
        // Text that is not a JSON object, such as an array or an empty body, throws here and goes
        // to err.
        JSONObject d = new JSONObject(out.toString("UTF-8"));
        main.post(() -> cb.ok(d));
      } catch (Exception e) {
        // Exceptions without a message fall back to toString, so err never gets null.
        String m = e.getMessage() != null ? e.getMessage() : e.toString();
        main.post(() -> cb.err(m));
      }
    }).start();
  }
}
