/*
 * Builds a title from the JSON string passed as the payload extra.
 */
package com.zalrevan;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import org.json.JSONObject;

/** Shows the API's answer to an application: its number and amount. */
public class ResultActivity extends Activity {
  @Override protected void onCreate(Bundle b) {
    super.onCreate(b);
    setContentView(R.layout.activity_result);
    Ui.afterContent(this);
    Ui.padStatus(findViewById(R.id.resultHead));
    JSONObject d;
    // A missing or malformed payload becomes an empty object, so optString yields empty text and
    // the title reads "Application # received for ".
    try { d = new JSONObject(getIntent().getStringExtra("payload")); } catch (Exception e) { d = new JSONObject(); }
    ((TextView)findViewById(R.id.resultTitle)).setText("Application #" + d.optString("id") + " received for " + d.optString("amount"));
  }
}
