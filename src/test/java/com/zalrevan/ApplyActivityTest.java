/*
 * Drives the five-step application form under Robolectric: tests open the launcher activity,
 * answer steps through views, and check the toasts, step label, progress bar or saved data that
 * follow. Main-thread work only runs when a helper idles the looper, and await adds real sleeps
 * between idles because Api replies come from background threads. Before each test Api.base points
 * at a port that was free and then released, so requests fail to connect unless the test starts
 * ApiServer and repoints base.
 */
package com.zalrevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ApplyActivityTest {
  private ApplyActivity a;
  private HttpServer server;

  @Before public void noServerYet() throws Exception {
    try (ServerSocket s = new ServerSocket(0)) { Api.base = "http://127.0.0.1:" + s.getLocalPort() + "/"; }
  }

  @After public void stopServer() { if (server != null) server.stop(0); }

  private void startServer() throws Exception {
    // Port 0 lets the server take any free port, which is read back for base.
    server = ApiServer.start(0);
    Api.base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
  }

  /** Opens the app as its launcher does. */
  private ApplyActivity open(int amount) throws Exception {
    // The launcher intent is resolved from the manifest, and the cast below expects ApplyActivity
    // to be that launcher.
    Intent i = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.zalrevan");
    if (amount > 0) i.putExtra("amount", amount);
    Class<? extends Activity> c = Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class);
    a = (ApplyActivity) Robolectric.buildActivity(c, i).setup().get();
    idle();
    return a;
  }

  /**
   * Advances the main looper's clock by 500 ms, running everything posted within that span,
   * including delayed posts.
   */
  private static void idle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); }

  private static void await(BooleanSupplier done) throws InterruptedException {
    // At most 250 rounds of 20 ms, about 5 seconds; each round idles so a callback posted from a
    // background thread runs before the next check.
    for (int i = 0; i < 250 && !done.getAsBoolean(); i++) { Thread.sleep(20); idle(); }
    assertTrue(done.getAsBoolean());
  }

  private void click(int id) { a.findViewById(id).performClick(); idle(); }
  private void type(int id, String s) { ((EditText)a.findViewById(id)).setText(s); }
  private void select(int id, int pos) { ((Spinner)a.findViewById(id)).setSelection(pos); idle(); }
  private String text(int id) { return ((TextView)a.findViewById(id)).getText().toString(); }
  private Spinner spinner(int id) { return a.findViewById(id); }
  private boolean shown(int id) { return a.findViewById(id).getVisibility() == View.VISIBLE; }

  /** Presses nextBtn and returns the toast it showed, or null. */
  private String next() {
    // Clearing first means a press that shows no toast returns null instead of an older toast.
    ShadowToast.reset();
    click(R.id.nextBtn);
    return ShadowToast.getTextOfLatestToast();
  }

  private void pickBirthday(Calendar c) {
    click(R.id.birthday);
    DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
    // Setting the date on the dialog and pressing its positive button goes through the same
    // listener a user's pick would.
    d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
  }

  private static Calendar yearsAgo(int years) {
    Calendar c = Calendar.getInstance();
    c.add(Calendar.YEAR, -years);
    return c;
  }

  private static String mmddyyyy(Calendar c) {
    // Calendar months start at 0, hence the +1; 15 May 1990 gives "05/15/1990".
    return String.format("%02d/%02d/%04d", c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.YEAR));
  }

  /** Answers each step before the given one (1..5) with valid answers. */
  private void walkTo(int step) {
    // Each condition answers one more step, so walkTo(4) fills steps 1 to 3 and the final assert
    // confirms the form is on step 4.
    if (step > 1) { click(R.id.bankYes); next(); }
    if (step > 2) { type(R.id.firstName, "Ana"); type(R.id.lastName, "Cruz"); click(R.id.genderF); pickBirthday(yearsAgo(30)); next(); }
    if (step > 3) { click(R.id.marryMarried); next(); }
    if (step > 4) { type(R.id.income, "25000"); next(); }
    assertEquals("Step " + step + " of 5", text(R.id.stepLabel));
  }

  @Test public void opensOnStepOne() throws Exception {
    open(0);
    assertEquals("Step 1 of 5", text(R.id.stepLabel));
    // Progress is the step times 20, so step 1 of 5 shows 20 and step 2 shows 40.
    assertEquals(20, ((ProgressBar)a.findViewById(R.id.stepBar)).getProgress());
    assertEquals("Continue", text(R.id.nextBtn));
  }

  @Test public void bankStepAsksForEwalletOnlyWithoutBank() throws Exception {
    open(0);
    assertEquals("Select bank account option", next());
    click(R.id.bankNo);
    assertTrue(shown(R.id.ewalletBox));
    assertEquals("Select e-wallet option", next());
    click(R.id.ewalletYes);
    click(R.id.bankYes);
    assertFalse(shown(R.id.ewalletBox));
    click(R.id.bankNo);
    assertEquals("Select e-wallet option", next()); // Yes cleared the e-wallet answer
    click(R.id.bankYes);
    assertEquals(null, next());
    assertEquals("Step 2 of 5", text(R.id.stepLabel));
  }

  @Test public void personalStepNeedsNamesGenderAndAnAdultBirthday() throws Exception {
    open(0);
    walkTo(2);
    String refused = "Fill personal details. You must be 18+.";
    assertEquals(refused, next());
    type(R.id.firstName, "Ana");
    type(R.id.lastName, "Cruz");
    click(R.id.genderF);
    Calendar minor = yearsAgo(18);
    // One day short of 18 years, typed rather than picked, so validation has to read the field's
    // text.
    minor.add(Calendar.DAY_OF_MONTH, 1);
    type(R.id.birthday, mmddyyyy(minor));
    assertEquals(refused, next());
    Calendar adult = yearsAgo(18); // an 18th birthday today passes
    pickBirthday(adult);
    assertEquals(mmddyyyy(adult), text(R.id.birthday));
    assertEquals(null, next());
    assertEquals("Step 3 of 5", text(R.id.stepLabel));
  }

  @Test public void maritalStepNeedsAnAnswer() throws Exception {
    open(0);
    walkTo(3);
    assertEquals("Select marital status", next());
    click(R.id.marryWidow);
    assertEquals(null, next());
    assertEquals("Step 4 of 5", text(R.id.stepLabel));
  }

  @Test public void employmentStepNeedsIncomeAndABusinessLocationForOwners() throws Exception {
    open(0);
    walkTo(4);
    assertEquals("Enter monthly income", next());
    type(R.id.income, "25000");
    // Position 2 reveals bizBox; no server runs in this test, so the region fetch at start failed
    // and the location spinners hold nothing.
    select(R.id.employment, 2); // Business owner
    assertTrue(shown(R.id.bizBox));
    assertEquals("Select business location", next()); // no regions loaded
    select(R.id.employment, 0);
    assertFalse(shown(R.id.bizBox));
    assertEquals(null, next());
    assertEquals("Step 5 of 5", text(R.id.stepLabel));
  }

  @Test public void documentNumberIsCheckedPerType() throws Exception {
    open(0);
    walkTo(5);
    assertEquals("Finish Application", text(R.id.nextBtn));
    String[] bad = {"12345678901", "12345", "123456789", "1234567890", "AB123"}; // one per docValues entry
    // Each bad value is one the check for that position rejects; it is passed as the assert
    // message so a failure names it.
    for (int t = 0; t < bad.length; t++) {
      select(R.id.document, t);
      type(R.id.docid, bad[t]);
      assertEquals(bad[t], "Enter a valid document number", next());
    }
    select(R.id.document, 3); // Drivers license: uppercased, spaces dropped
    type(R.id.docid, "a 1234567890");
    // Pressed without idling, so the busy state is seen before the failed request's error callback
    // can run.
    a.findViewById(R.id.nextBtn).performClick();
    assertFalse(shown(R.id.formRoot));
    assertTrue(shown(R.id.busy));
  }

  @Test public void backGoesOneStepBackThenLeaves() throws Exception {
    open(0);
    walkTo(2);
    assertEquals(40, ((ProgressBar)a.findViewById(R.id.stepBar)).getProgress());
    click(R.id.backBtn);
    assertEquals("Step 1 of 5", text(R.id.stepLabel));
    assertEquals(20, ((ProgressBar)a.findViewById(R.id.stepBar)).getProgress());
    assertNotNull(((android.widget.ViewFlipper)a.findViewById(R.id.flipper)).getInAnimation());
    assertFalse(a.isFinishing());
    click(R.id.backBtn);
    assertTrue(a.isFinishing());
  }

  @Test public void savedProfilePrefillsTheForm() throws Exception {
    // Saved before open so creation reads it; the asserts map employment FRL and company size
    // 100-500 to position 3 and document PP to position 4.
    Prefs.merge(RuntimeEnvironment.getApplication(), new JSONObject("{\"firstName\":\"Ana\",\"lastName\":\"Cruz\",\"birthday\":\"05/15/1990\","
        + "\"income\":\"25000\",\"docid\":\"P1234567\",\"gender\":\"f\",\"bank\":\"NO\",\"ewallet\":\"YES\",\"marry\":\"divorced\","
        + "\"employment\":\"FRL\",\"companysize\":\"100-500\",\"document\":\"PP\"}"));
    open(0);
    assertEquals("Ana", text(R.id.firstName));
    assertEquals("Cruz", text(R.id.lastName));
    assertEquals("05/15/1990", text(R.id.birthday));
    assertEquals("25000", text(R.id.income));
    assertEquals("P1234567", text(R.id.docid));
    assertTrue(a.findViewById(R.id.genderF).isSelected());
    assertTrue(a.findViewById(R.id.bankNo).isSelected());
    assertTrue(shown(R.id.ewalletBox));
    assertTrue(a.findViewById(R.id.ewalletYes).isSelected());
    assertTrue(a.findViewById(R.id.marryDivorced).isSelected());
    assertEquals(3, spinner(R.id.employment).getSelectedItemPosition());
    assertEquals(3, spinner(R.id.companySize).getSelectedItemPosition());
    assertEquals(4, spinner(R.id.document).getSelectedItemPosition());
  }

  @Test public void businessLocationFillsFromTheServerThenFromTheCache() throws Exception {
    startServer();
    AtomicBoolean answered = new AtomicBoolean();
    // The replacement answers 200 with JSON lacking "tree", so Api passes it to ok as a success,
    // and the test then checks that nothing was cached.
    server.removeContext("/app_regions.php");
    server.createContext("/app_regions.php", x -> { // an error body with no tree
      byte[] b = "{\"ok\":false,\"error\":\"Busy\"}".getBytes();
      x.sendResponseHeaders(200, b.length);
      x.getResponseBody().write(b);
      x.close();
      answered.set(true);
    });
    open(0);
    await(answered::get);
    // await only sees the server finish; the sleep and idle give the app's thread time to parse
    // and post its callback before the cache is read.
    Thread.sleep(200);
    idle();
    assertEquals("", Prefs.regions(a)); // not cached, so the next start asks again
    server.stop(0);
    startServer();
    open(0);
    walkTo(4);
    select(R.id.employment, 2);
    // The city spinner has a selection only once regions have loaded and cascaded through region
    // and province.
    await(() -> spinner(R.id.bizCity).getSelectedItem() != null);
    JSONObject tree = new JSONObject(Prefs.regions(a)).getJSONObject("tree");
    assertEquals(tree.length(), spinner(R.id.bizRegion).getCount());
    String region = tree.names().getString(1);
    // Choosing region 1 resets province to that region's first key and city to that province's
    // first entry.
    select(R.id.bizRegion, 1);
    JSONObject provinces = tree.getJSONObject(region);
    assertEquals(provinces.names().getString(0), spinner(R.id.bizProvince).getSelectedItem());
    assertEquals(provinces.getJSONArray(provinces.names().getString(0)).getString(0), spinner(R.id.bizCity).getSelectedItem());
    server.stop(0);
    server = null;
    // With the server stopped and base still on its port, this start can only fill the spinners
    // from the cached tree.
    open(0);
    assertEquals(tree.length(), spinner(R.id.bizRegion).getCount());
    assertNotNull(spinner(R.id.bizCity).getSelectedItem());
  }

  private void finishWithDocument(String docId) throws Exception {
    // The server echoes the posted amount, so 5000 given here is what the result title is checked
    // for.
    open(5000);
    walkTo(5);
    select(R.id.document, 1); // UMID
    type(R.id.docid, docId);
    a.findViewById(R.id.nextBtn).performClick();
    ShadowToast.reset();
    // Ends when the form returns after an error or the activity finishes after success.
    await(() -> shown(R.id.formRoot) || a.isFinishing());
  }

  @Test public void finishedApplicationOpensTheResultOrComesBackWithTheError() throws Exception {
    startServer();
    // Twelve digits, accepted by the UMID check.
    finishWithDocument("123456789012");
    Intent started = shadowOf(a).getNextStartedActivity();
    assertEquals(ResultActivity.class.getName(), started.getComponent().getClassName());
    ResultActivity r = Robolectric.buildActivity(ResultActivity.class, started).setup().get();
    String shownResult = ((TextView)r.findViewById(R.id.resultTitle)).getText().toString();
    // The first stored application gets id 1 and the server returns amount 5000, so the title
    // holds "#1" and "5000".
    assertTrue(shownResult, shownResult.contains("#1") && shownResult.contains("5000"));
    assertEquals("123456789012", Prefs.profile(a).getString("docid"));
    assertEquals("Ana", Prefs.profile(a).getString("firstName"));

    finishWithDocument("123456789012");
    // The server keeps the numbers already applied with, so the repeat is refused and its error
    // text comes back as a toast.
    assertEquals("An application with this document number already exists", ShadowToast.getTextOfLatestToast());
    assertFalse(shown(R.id.busy));

    server.stop(0);
    server = null;
    // With no server the request fails to connect, and the toast's text depends on that failure,
    // so the test checks only that one appeared.
    finishWithDocument("999999999999");
    assertNotNull(ShadowToast.getTextOfLatestToast());
    assertFalse(a.isFinishing());
  }
}
