// Stand-in for the app's web API (app_regions.php, app_apply.php), which can't be had here.
// Run it from the project's root beside the app: java stubs/ApiServer.java [port]
// It listens on 127.0.0.1, port 8080 by default, and keeps the applications in memory.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class ApiServer {
  private static final Pattern DOCID = Pattern.compile("\"docid\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");
  private static final Pattern AMOUNT = Pattern.compile("\"amount\"\\s*:\\s*(-?\\d+)");

  public static void main(String[] a) throws IOException {
    HttpServer s = start(a.length > 0 ? Integer.parseInt(a[0]) : 8080);
    System.out.println("API stand-in at http://127.0.0.1:" + s.getAddress().getPort() + "/");
  }

  /** Starts a server on 127.0.0.1:port (0 takes a free port). */
  public static HttpServer start(int port) throws IOException {
    HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    Map<String, String> applications = new LinkedHashMap<>(); // docid -> the posted body
    s.createContext("/app_regions.php", x -> reply(x, "{\"tree\":" + regionTree() + "}"));
    s.createContext("/app_apply.php", x -> {
      String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      Matcher doc = DOCID.matcher(body), amount = AMOUNT.matcher(body);
      if (!doc.find()) reply(x, "{\"ok\":false,\"error\":\"No document number\"}");
      else if (applications.containsKey(doc.group(1))) reply(x, "{\"ok\":false,\"error\":\"An application with this document number already exists\"}");
      else {
        applications.put(doc.group(1), body);
        reply(x, "{\"ok\":true,\"id\":" + applications.size() + ",\"amount\":" + (amount.find() ? amount.group(1) : "0") + "}");
      }
    });
    s.start();
    return s;
  }

  /** {"region": {"province": ["city", …]}} from stubs/regions.csv, one "region,province,city" a line. */
  private static String regionTree() throws IOException {
    Map<String, Map<String, List<String>>> tree = new LinkedHashMap<>();
    for (String line : Files.readAllLines(Path.of("stubs", "regions.csv"))) {
      String[] f = line.split(",");
      if (f.length == 3) tree.computeIfAbsent(f[0].trim(), k -> new LinkedHashMap<>()).computeIfAbsent(f[1].trim(), k -> new ArrayList<>()).add(f[2].trim());
    }
    return tree.entrySet().stream().map(r -> quote(r.getKey()) + ":" + r.getValue().entrySet().stream()
        .map(p -> quote(p.getKey()) + ":" + p.getValue().stream().map(ApiServer::quote).collect(Collectors.joining(",", "[", "]")))
        .collect(Collectors.joining(",", "{", "}"))).collect(Collectors.joining(",", "{", "}"));
  }

  private static String quote(String s) { return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\""; }

  private static void reply(HttpExchange x, String json) throws IOException {
    byte[] b = json.getBytes(StandardCharsets.UTF_8);
    x.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
    x.sendResponseHeaders(200, b.length);
    try (OutputStream o = x.getResponseBody()) { o.write(b); }
  }
}
