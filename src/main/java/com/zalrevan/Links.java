package com.zalrevan;

public class Links {
  public static String https(String u) {
    if (u == null) return "";
    String s = u.trim();
    if (s.isEmpty() || "#".equals(s)) return s;
    String l = s.toLowerCase();
    if (l.startsWith("https://")) return "https://" + s.substring(8);
    if (l.startsWith("http://")) return "https://" + s.substring(7);
    if (s.startsWith("//")) return "https:" + s;
    if (s.contains("://")) return s;
    return "https://" + s.replaceFirst("^/+", "");
  }
}
