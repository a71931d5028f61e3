package com.zalrevan;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;

/** Window helpers: content drawn behind the system bars, and paddings that follow their insets. */
public class Ui {
  /** Lets the content draw behind the status and navigation bars. */
  public static void afterContent(Activity a) {
    Window w = a.getWindow();
    w.setStatusBarColor(Color.TRANSPARENT);
    w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
  }

  /** Adds the status bar's height to the view's own top padding. */
  public static void padStatus(View v) {
    int top = v.getPaddingTop();
    v.setOnApplyWindowInsetsListener((x, in) -> {
      x.setPadding(x.getPaddingLeft(), top + in.getSystemWindowInsetTop(), x.getPaddingRight(), x.getPaddingBottom());
      return in;
    });
    v.requestApplyInsets();
  }

  /** Sets the view's bottom padding to the keyboard's height plus dp. */
  public static void imePad(Activity a, View v, int dp) {
    int extra = Math.round(dp * a.getResources().getDisplayMetrics().density);
    v.setOnApplyWindowInsetsListener((x, in) -> {
      int ime = Build.VERSION.SDK_INT >= 30 ? in.getInsets(WindowInsets.Type.ime()).bottom : in.getSystemWindowInsetBottom();
      x.setPadding(x.getPaddingLeft(), x.getPaddingTop(), x.getPaddingRight(), ime + extra);
      return in;
    });
    v.requestApplyInsets();
  }

  /** Hides the navigation bar until the user swipes it back. */
  public static void immersive(Activity a) {
    View d = a.getWindow().getDecorView();
    d.setSystemUiVisibility(d.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
  }
}
