/*
 * A ProgressBar fixed to the platform's horizontal Material style, with its maximum set to 100 in
 * code.
 */
package com.zalrevan;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** The form's horizontal step bar, 0 to 100. */
public class StepBar extends ProgressBar {
  public StepBar(Context c, AttributeSet a) {
    super(c, a, 0, android.R.style.Widget_Material_ProgressBar_Horizontal);
    setMax(100);
  }
}
