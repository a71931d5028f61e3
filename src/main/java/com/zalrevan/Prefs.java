package com.zalrevan;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Iterator;

import org.json.JSONObject;

/** The app's saved settings and answers. */
public class Prefs {
  private static SharedPreferences sp(Context c) { return c.getSharedPreferences("app", Context.MODE_PRIVATE); }

  public static int amount(Context c) { return sp(c).getInt("amount", 0); }
  public static String uid(Context c) { return sp(c).getString("uid", ""); }
  public static String token(Context c) { return sp(c).getString("token", ""); }

  /** The region tree as the API sent it, or "" when none is cached. */
  public static String regions(Context c) { return sp(c).getString("regions", ""); }
  public static void putRegions(Context c, String json) { sp(c).edit().putString("regions", json).apply(); }

  /** The saved profile, or null when none is saved. */
  public static JSONObject profile(Context c) {
    try { return new JSONObject(sp(c).getString("profile", null)); } catch (Exception e) { return null; }
  }

  /** Copies each key of form into the saved profile, replacing the values it had. */
  public static void merge(Context c, JSONObject form) {
    JSONObject p = profile(c);
    if (p == null) p = new JSONObject();
    try {
      for (Iterator<String> it = form.keys(); it.hasNext(); ) { String k = it.next(); p.put(k, form.get(k)); }
    } catch (Exception ignored) {}
    sp(c).edit().putString("profile", p.toString()).apply();
  }
}
