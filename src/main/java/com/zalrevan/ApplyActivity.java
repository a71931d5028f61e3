/*
 * Drives a five-step application form held in a ViewFlipper, pre-filled from the stored profile
 * and submitted with the amount passed in by the launching intent. Tap choices are kept as strings
 * in the bank, ewallet, gender and marry fields, and spinners map their positions into parallel
 * value arrays. The Next button calls next(), which checks only the visible step before goStep
 * advances it. On the last step finishApply validates the document, posts the form with the stored
 * uid and token, and on success merges the form into the profile and opens ResultActivity with the
 * response. The business-location spinners cascade from a region tree that is fetched once and
 * then cached in Prefs.
 */
package com.zalrevan;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApplyActivity extends Activity {
  private ViewFlipper flipper;
  /**
   * An empty string means the user has not chosen yet, which next() checks. bank and ewallet hold
   * "YES" or "NO", gender holds "m" or "f", and marry holds one of four status words.
   */
  private String bank = "", ewallet = "", gender = "", marry = "";
  private int amount;
  /**
   * Maps each region to an object whose keys are provinces, each mapping to an array of city
   * names. It starts empty so that lookups made before loading return null instead of failing.
   */
  private JSONObject regionTree = new JSONObject();

  /**
   * Each values array is parallel to its labels array: the spinner shows the labels, and the
   * selected position indexes the values array for restore and submit, so both arrays must keep
   * the same order and length.
   */
  private final String[] empValues = {"EMP","SELF","BIZ","FRL","NOEMP","GOV","RET","OTH"};
  private final String[] empLabels = {"Employed","Self-employed","Business owner","Freelancer","Not employed","Government employee","Retired","Other"};
  private final String[] sizeValues = {"1-10","10-50","50-100","100-500","500-1000","1000+"};
  private final String[] sizeLabels = {"1 to 10","10 to 50","50 to 100","100 to 500","500 to 1000","More than 1000"};
  private final String[] docValues = {"NATIONAL_ID","UMID","SSS","DL","PP"};
  private final String[] docLabels = {"National ID","UMID","SSS","Drivers license","Passport"};
  private final String[] bizValues = {"Sari","Grocery","Motorcycle","Wholesalers","OTH"};
  private final String[] bizLabels = {"Sari Sari stores","Grocery stores","Motorcycle services","Wholesalers","Other"};

  @Override protected void onCreate(Bundle b) {
    super.onCreate(b);
    setContentView(R.layout.activity_apply);
    Ui.afterContent(this);
    Ui.padStatus(findViewById(R.id.applyHead));
    Ui.imePad(this, findViewById(R.id.formRoot), 16);
    // Falls back to Prefs.amount when the intent carries no "amount" extra.
    amount = getIntent().getIntExtra("amount", Prefs.amount(this));
    flipper = findViewById(R.id.flipper);
    bindOptions();
    // Adapters must be set before the profile restore below calls selectValue, or setSelection
    // would have no items to select.
    bindSpinners();
    bindRegions();

    findViewById(R.id.birthday).setOnClickListener(v -> pickDate());
    findViewById(R.id.nextBtn).setOnClickListener(v -> next());
    findViewById(R.id.backBtn).setOnClickListener(v -> {
      if (flipper.getDisplayedChild() > 0) goStep(flipper.getDisplayedChild()-1);
      else finish();
    });

    // Sets the label, progress bar and button text for step 1, because goStep only refreshes them
    // on a change of step.
    refreshStep();
    JSONObject p = Prefs.profile(this);
    if (p != null) {
      ((EditText)findViewById(R.id.firstName)).setText(p.optString("firstName"));
      ((EditText)findViewById(R.id.lastName)).setText(p.optString("lastName"));
      // Birthday and income overwrite the field only when the stored value is non-empty, so the
      // layout's own text is kept otherwise.
      if (!p.optString("birthday").isEmpty()) ((EditText)findViewById(R.id.birthday)).setText(p.optString("birthday"));
      if (!p.optString("income").isEmpty()) ((EditText)findViewById(R.id.income)).setText(p.optString("income"));
      // The document number is read from "docId" when that key is non-empty, otherwise from
      // "docid", the key finishApply writes.
      String docKey = p.optString("docId").isEmpty() ? "docid" : "docId";
      if (!p.optString(docKey).isEmpty()) ((EditText)findViewById(R.id.docid)).setText(p.optString(docKey));
      // Only "m" or "f" is accepted; the matching button is painted further down, once gender is
      // known.
      if ("m".equals(p.optString("gender")) || "f".equals(p.optString("gender"))) {
        gender = p.optString("gender");
      }
      if ("YES".equals(p.optString("bank")) || "NO".equals(p.optString("bank"))) {
        bank = p.optString("bank");
        paintPick(R.id.bankYes, R.id.bankNo, "YES".equals(bank));
        // The e-wallet answer is restored only when bank is NO, matching bindOptions, where YES
        // clears it.
        if ("NO".equals(bank)) {
          findViewById(R.id.ewalletBox).setVisibility(View.VISIBLE);
          if ("YES".equals(p.optString("ewallet")) || "NO".equals(p.optString("ewallet"))) {
            ewallet = p.optString("ewallet");
            paintPick(R.id.ewalletYes, R.id.ewalletNo, "YES".equals(ewallet));
          }
        }
      }
      if ("m".equals(gender) || "f".equals(gender)) paintPick(R.id.genderM, R.id.genderF, "m".equals(gender));
      String m = p.optString("marry");
      if (!m.isEmpty()) {
        marry = m;
        // Any non-empty value other than married, divorced or widow highlights Single, while marry
        // keeps the stored string as it is.
        markMarry("married".equals(m) ? R.id.marryMarried : "divorced".equals(m) ? R.id.marryDivorced : "widow".equals(m) ? R.id.marryWidow : R.id.marrySingle);
      }
      selectValue(R.id.employment, empValues, p.optString("employment"));
      selectValue(R.id.companySize, sizeValues, p.optString("companysize"));
      // The document type is read from "docType" when that key is non-empty, otherwise from
      // "document", the key finishApply writes.
      selectValue(R.id.document, docValues, p.optString(p.optString("docType").isEmpty()?"document":"docType"));
    }
  }

  /**
   * Leaves the spinner's current selection alone when v is empty or not found in vs; the first
   * match wins.
   */
  private void selectValue(int id, String[] vs, String v) {
    if (v == null || v.isEmpty()) return;
    for (int i=0;i<vs.length;i++) if (vs[i].equals(v)) { ((Spinner)findViewById(id)).setSelection(i); return; }
  }

  @Override public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    // Immersive mode is applied again each time the window regains focus.
    if (hasFocus) Ui.immersive(this);
  }

  private void bindOptions() {
    // Choosing YES clears any e-wallet answer and its highlight and hides its box, so no e-wallet
    // answer is kept alongside YES.
    setPick(R.id.bankYes, () -> { bank = "YES"; ewallet = ""; findViewById(R.id.ewalletBox).setVisibility(View.GONE); mark(R.id.bankYes, R.id.bankNo); for (int i : new int[]{R.id.ewalletYes, R.id.ewalletNo}) { TextView t = findViewById(i); t.setSelected(false); t.setTextColor(getColor(R.color.text)); } });
    setPick(R.id.bankNo, () -> { bank = "NO"; findViewById(R.id.ewalletBox).setVisibility(View.VISIBLE); mark(R.id.bankNo, R.id.bankYes); });
    setPick(R.id.ewalletYes, () -> { ewallet = "YES"; mark(R.id.ewalletYes, R.id.ewalletNo); });
    setPick(R.id.ewalletNo, () -> { ewallet = "NO"; mark(R.id.ewalletNo, R.id.ewalletYes); });
    setPick(R.id.genderM, () -> { gender = "m"; mark(R.id.genderM, R.id.genderF); });
    setPick(R.id.genderF, () -> { gender = "f"; mark(R.id.genderF, R.id.genderM); });
    setPick(R.id.marrySingle, () -> { marry = "single"; markMarry(R.id.marrySingle); });
    setPick(R.id.marryMarried, () -> { marry = "married"; markMarry(R.id.marryMarried); });
    setPick(R.id.marryDivorced, () -> { marry = "divorced"; markMarry(R.id.marryDivorced); });
    setPick(R.id.marryWidow, () -> { marry = "widow"; markMarry(R.id.marryWidow); });
  }

  /**
   * The press animation shrinks the view to 96% over 80 ms and grows it back over 120 ms, but the
   * action runs at once rather than after the animation.
   */
  private void setPick(int id, Runnable a) {
    findViewById(id).setOnClickListener(v -> {
      v.animate().scaleX(0.96f).scaleY(0.96f).setDuration(80).withEndAction(() ->
        v.animate().scaleX(1f).scaleY(1f).setDuration(120).start()
      ).start();
      a.run();
    });
  }
  private void mark(int selected, int other) { paintPick(selected, other, true); }
  /**
   * When selectedFirst is false the highlight is inverted, so restore code can pass one fixed id
   * pair for either answer; for example, paintPick(bankYes, bankNo, false) highlights No.
   */
  private void paintPick(int selected, int other, boolean selectedFirst) {
    TextView a = findViewById(selected), b = findViewById(other);
    a.setSelected(selectedFirst); b.setSelected(!selectedFirst);
    a.setTextColor(getColor(selectedFirst ? R.color.purple : R.color.text));
    b.setTextColor(getColor(selectedFirst ? R.color.text : R.color.purple));
  }

  /**
   * Exactly one of the four status buttons is highlighted; an id outside the four clears them all.
   */
  private void markMarry(int id) {
    int[] ids = {R.id.marrySingle, R.id.marryMarried, R.id.marryDivorced, R.id.marryWidow};
    for (int i : ids) {
      TextView v = findViewById(i);
      v.setSelected(i == id);
      v.setTextColor(getColor(i == id ? R.color.purple : R.color.text));
    }
  }

  private void bindSpinners() {
    ((Spinner)findViewById(R.id.employment)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, empLabels));
    ((Spinner)findViewById(R.id.companySize)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, sizeLabels));
    ((Spinner)findViewById(R.id.document)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, docLabels));
    ((Spinner)findViewById(R.id.bizType)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, bizLabels));
    ((Spinner)findViewById(R.id.employment)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override public void onItemSelected(AdapterView<?> p, View v, int pos, long id) {
        // The business box is visible only while the chosen position maps to "BIZ" in empValues.
        findViewById(R.id.bizBox).setVisibility("BIZ".equals(empValues[pos]) ? View.VISIBLE : View.GONE);
      }
      @Override public void onNothingSelected(AdapterView<?> p) {}
    });
  }

  /**
   * Uses the cached response if one exists. Otherwise it fetches once with a 20 s timeout and
   * caches the result when it holds a tree. Fetch or parse failures leave the location spinners
   * empty.
   */
  private void bindRegions() {
    try {
      String cached = Prefs.regions(this);
      // An empty cache starts a network fetch whose callback fills the spinners later; a cached
      // string is parsed at once instead.
      if (cached.isEmpty()) {
        Api.get("app_regions.php", 20000, new Api.JsonCb() {
          @Override public void ok(JSONObject d) {
            // Only a response that holds a tree is cached, so a failed or treeless response leaves
            // the cache empty and the next opening fetches again.
            if (d.optJSONObject("tree") != null) Prefs.putRegions(ApplyActivity.this, d.toString());
            fillRegions(d.optJSONObject("tree"));
          }
          // On error the location spinners stay empty, so a BIZ applicant cannot pass step 4's
          // location check.
          @Override public void err(String m) {}
        });
        return;
      }
      fillRegions(new JSONObject(cached).optJSONObject("tree"));
    } catch (Exception ignored) {}
  }

  /**
   * Region order follows the JSONObject's key iteration order. Choosing a region rebuilds the
   * provinces, and the first region's provinces are loaded right away so that the lower spinners
   * are filled before any user choice.
   */
  private void fillRegions(JSONObject tree) {
    if (tree == null) return;
    regionTree = tree;
    List<String> regions = new ArrayList<>();
    Iterator<String> it = tree.keys();
    while (it.hasNext()) regions.add(it.next());
    Spinner regionSpin = findViewById(R.id.bizRegion);
    regionSpin.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, regions));
    regionSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override public void onItemSelected(AdapterView<?> p, View v, int pos, long id) { fillProvinces(regions.get(pos)); }
      @Override public void onNothingSelected(AdapterView<?> p) {}
    });
    if (!regions.isEmpty()) fillProvinces(regions.get(0));
  }

  private void fillProvinces(String region) {
    // An unknown region gives an empty province list, and fillCities is then not called.
    JSONObject r = regionTree.optJSONObject(region);
    List<String> ps = new ArrayList<>();
    if (r != null) {
      Iterator<String> it = r.keys();
      while (it.hasNext()) ps.add(it.next());
    }
    Spinner provinceSpin = findViewById(R.id.bizProvince);
    // The province adapter and listener are replaced on every call, and the listener's closure
    // captures this region and this province list.
    provinceSpin.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, ps));
    provinceSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override public void onItemSelected(AdapterView<?> p, View v, int pos, long id) { fillCities(region, ps.get(pos)); }
      @Override public void onNothingSelected(AdapterView<?> p) {}
    });
    if (!ps.isEmpty()) fillCities(region, ps.get(0));
  }

  private void fillCities(String region, String province) {
    JSONObject r = regionTree.optJSONObject(region);
    List<String> cs = new ArrayList<>();
    if (r != null) {
      JSONArray a = r.optJSONArray(province);
      // optString turns array entries that are not strings into their string form.
      if (a != null) for (int i=0;i<a.length();i++) cs.add(a.optString(i));
    }
    ((Spinner)findViewById(R.id.bizCity)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, cs));
  }

  private void pickDate() {
    Calendar c = Calendar.getInstance();
    // The dialog opens at the date 25 years back, and the maximum date of 18 years back stops any
    // younger date from being picked.
    c.add(Calendar.YEAR, -25);
    DatePickerDialog d = new DatePickerDialog(this, (dp, y, m, day) -> {
      ((EditText)findViewById(R.id.birthday)).setText(String.format("%02d/%02d/%04d", m+1, day, y));
    }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    Calendar maxC = Calendar.getInstance();
    maxC.add(Calendar.YEAR, -18);
    d.getDatePicker().setMaxDate(maxC.getTimeInMillis());
    d.show();
  }

  private void goStep(int next) {
    int cur = flipper.getDisplayedChild();
    if (next == cur) return;
    // Moving forward slides the new view in from the right, and moving back slides it in from the
    // left.
    if (next > cur) {
      flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_right));
      flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_left));
    } else {
      flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_left));
      flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_right));
    }
    flipper.setDisplayedChild(next);
    View cv = flipper.getCurrentView();
    if (cv != null) {
      // The new step then fades up from 55% opacity and rises 18 px into place over 320 ms.
      cv.setAlpha(0.55f);
      cv.setTranslationY(18f);
      cv.animate().alpha(1f).translationY(0f).setDuration(320).start();
    }
    refreshStep();
  }

  private void refreshStep() {
    // Child index 0 to 4 becomes step 1 to 5; the progress is s*20, so the third step shows 60.
    int s = flipper.getDisplayedChild() + 1; // 1..5
    TextView label = findViewById(R.id.stepLabel);
    label.setAlpha(0.4f);
    label.setText("Step " + s + " of 5");
    label.animate().alpha(1f).setDuration(280).start();
    StepBar bar = findViewById(R.id.stepBar);
    if (bar != null) bar.setProgress(s * 20, true);
    ((TextView)findViewById(R.id.nextBtn)).setText(s == 5 ? "Finish Application" : "Continue");
  }

  private void next() {
    int step = flipper.getDisplayedChild(); // 0..4
    // Each failed check shows a toast and returns without moving. On step 0, an answer of NO also
    // requires an e-wallet answer.
    if (step == 0 && bank.isEmpty()) { toast("Select bank account option"); return; }
    if (step == 0 && "NO".equals(bank) && ewallet.isEmpty()) { toast("Select e-wallet option"); return; }
    if (step == 1) {
      String fn = text(R.id.firstName), ln = text(R.id.lastName), bd = text(R.id.birthday);
      // Names need at least 2 characters after trimming, and the birthday must parse as MM/DD/YYYY
      // at least 18 years back.
      if (fn.length()<2 || ln.length()<2 || gender.isEmpty() || !isAdult(bd)) { toast("Fill personal details. You must be 18+."); return; }
    }
    if (step == 2 && marry.isEmpty()) { toast("Select marital status"); return; }
    if (step == 3) {
      int ei = ((Spinner)findViewById(R.id.employment)).getSelectedItemPosition();
      if (text(R.id.income).isEmpty()) { toast("Enter monthly income"); return; }
      // The location is required only for BIZ. The city spinner's selected item is null when its
      // list is empty, which includes the case where regions never loaded.
      if ("BIZ".equals(empValues[ei]) && ((Spinner)findViewById(R.id.bizCity)).getSelectedItem()==null) { toast("Select business location"); return; }
    }
    // The last step submits instead of advancing.
    if (step == 4) { finishApply(); return; }
    goStep(step+1);
  }

  private void finishApply() {
    int di = ((Spinner)findViewById(R.id.document)).getSelectedItemPosition();
    // Math.max maps INVALID_POSITION (-1) to index 0, so no selection is treated as NATIONAL_ID.
    String docType = docValues[Math.max(0, di)];
    // The number is uppercased and stripped of spaces before both validation and storage; for
    // example, "a 1234567890" becomes "A1234567890", which passes the DL rule.
    String docId = text(R.id.docid).toUpperCase().replace(" ", "");
    if (!validDoc(docType, docId)) { toast("Enter a valid document number"); return; }
    JSONObject p = Prefs.profile(this);
    JSONObject form = new JSONObject();
    try {
      form.put("amount", amount);
      // Phone and email come from the stored profile, and are empty when no profile exists.
      form.put("phone", p == null ? "" : p.optString("phone"));
      form.put("email", p == null ? "" : p.optString("email"));
      form.put("firstName", text(R.id.firstName));
      form.put("lastName", text(R.id.lastName));
      form.put("birthday", text(R.id.birthday));
      form.put("gender", gender);
      form.put("marry", marry);
      form.put("bank", bank);
      form.put("ewallet", ewallet);
      form.put("employment", empValues[((Spinner)findViewById(R.id.employment)).getSelectedItemPosition()]);
      form.put("income", text(R.id.income));
      form.put("companysize", sizeValues[((Spinner)findViewById(R.id.companySize)).getSelectedItemPosition()]);
      form.put("document", docType);
      form.put("docid", docId);
      // The business fields are added only for BIZ. String.valueOf turns a null spinner selection
      // into the text "null".
      if ("BIZ".equals(form.optString("employment"))) {
        form.put("bizRegion", String.valueOf(((Spinner)findViewById(R.id.bizRegion)).getSelectedItem()));
        form.put("bizProvince", String.valueOf(((Spinner)findViewById(R.id.bizProvince)).getSelectedItem()));
        form.put("bizCity", String.valueOf(((Spinner)findViewById(R.id.bizCity)).getSelectedItem()));
        form.put("bizType", bizValues[((Spinner)findViewById(R.id.bizType)).getSelectedItemPosition()]);
      }
    } catch (Exception ignored) {}
    // The form stays hidden behind the busy view until the reply; both views are restored on
    // ok:false or on error.
    findViewById(R.id.formRoot).setVisibility(View.GONE);
    findViewById(R.id.busy).setVisibility(View.VISIBLE);
    JSONObject body = new JSONObject();
    try { body.put("lc_uid", Prefs.uid(this)); body.put("token", Prefs.token(this)); body.put("form", form); } catch (Exception ignored) {}
    Api.post("app_apply.php", body, 120000, new Api.JsonCb() {
      @Override public void ok(JSONObject d) {
        if (!d.optBoolean("ok")) {
          findViewById(R.id.busy).setVisibility(View.GONE);
          findViewById(R.id.formRoot).setVisibility(View.VISIBLE);
          toast(d.optString("error", "Apply failed"));
          return;
        }
        // The form is merged into the profile only on success, so its "docid" and "document" keys
        // are what onCreate's fallbacks read on later openings.
        Prefs.merge(ApplyActivity.this, form);
        Intent i = new Intent(ApplyActivity.this, ResultActivity.class);
        i.putExtra("payload", d.toString());
        startActivity(i);
        // The activity finishes so that Back does not return to a form that has already been
        // submitted.
        finish();
      }
      @Override public void err(String m) {
        findViewById(R.id.busy).setVisibility(View.GONE);
        findViewById(R.id.formRoot).setVisibility(View.VISIBLE);
        toast(m);
      }
    });
  }

  private boolean validDoc(String t, String id) {
    // Numbers shorter than 4 characters fail for every type. National ID needs 12 or 16 digits,
    // UMID 12, SSS 10, DL a letter followed by 10 digits, and PP any 7 to 12 characters. A type
    // outside the switch passes.
    if (id.length() < 4) return false;
    switch (t) {
      case "NATIONAL_ID": return Pattern.matches("^(\\d{12}|\\d{16})$", id);
      case "UMID": return Pattern.matches("^\\d{12}$", id);
      case "SSS": return Pattern.matches("^\\d{10}$", id);
      case "DL": return Pattern.matches("^[A-Z]\\d{10}$", id);
      case "PP": return id.length() >= 7 && id.length() <= 12;
    }
    return true;
  }
  private boolean isAdult(String bd) {
    // The pattern guarantees three numeric parts, so the parseInt calls cannot fail.
    if (!Pattern.matches("^\\d{2}/\\d{2}/\\d{4}$", bd)) return false;
    String[] parts = bd.split("/");
    Calendar b = Calendar.getInstance();
    // The parts are read as month/day/year, and Calendar's default leniency rolls an out-of-range
    // value forward, so month 13 becomes January of the next year. The current time of day is kept
    // on both calendars, so a birthday exactly 18 years ago today passes.
    b.set(Integer.parseInt(parts[2]), Integer.parseInt(parts[0]) - 1, Integer.parseInt(parts[1]));
    Calendar limit = Calendar.getInstance();
    limit.add(Calendar.YEAR, -18);
    return !b.after(limit);
  }
  /**
   * Input is trimmed, so text that is only whitespace counts as empty.
   */
  private String text(int id) { return ((EditText)findViewById(id)).getText().toString().trim(); }
  private void toast(String s) { Toast.makeText(this, s, Toast.LENGTH_SHORT).show(); }
}
