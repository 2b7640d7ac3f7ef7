/*
 * Tests the app's server session end to end against a FensavanStandIn that is created before each
 * test and stopped after it. Each test launches MainActivity through AppHarness, pointed at that
 * server's loopback port. It then accepts or refuses the certificate dialog and checks the static
 * state of FensavanSession and MainActivity: the login cookie, the discovery log, the floor
 * dialogs, the downloaded plan and the posted access points. The ap helper reads the server's own
 * per-site lists, so a test can see what a save sent.
 */
package com.valrorio.apinstallersapp;

import static com.valrorio.apinstallersapp.AppHarness.dialog;
import static com.valrorio.apinstallersapp.AppHarness.pick;
import static com.valrorio.apinstallersapp.AppHarness.press;
import static com.valrorio.apinstallersapp.AppHarness.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

import app.fensavan.DetailFragment;
import app.fensavan.FensavanSession;
import app.fensavan.FloorPlanFragment;

import fensavan.FensavanStandIn;

import java.io.File;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The server session against the FensaVan stand-in on a loopback port.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FensavanServerTest {
    /**
     * Site key under which ap looks up posted records. It is the floor reached by picking campus
     * 1, building 0, floor 0, as pickFloor1 does.
     */
    static final String FLOOR_1 = "north-campus-hq-floor-1-0001";
    FensavanStandIn standIn;

    @Before
    public void startStandIn() throws Exception {
        // Port 0 is passed so the port in use is read back through port(). Only the password
        // "secret" matches the user given here, which is what the failed-login test relies on.
        standIn = new FensavanStandIn(0, "installer", "secret", new File("stubs/fensavan/sites.xml"));
    }

    @After
    public void stopStandIn() throws Exception {
        // Each test gets its own server instance, so this one is stopped after every test.
        standIn.stop();
    }

    /**
     * The host is built from the loopback address and this instance's port. Only the saving test
     * passes true for postNewAps.
     */
    ActivityController<MainActivity> start(String password, boolean postNewAps) {
        return AppHarness.start("127.0.0.1:" + standIn.port(), "installer", password, postNewAps);
    }

    @Test
    public void loginKeepsTheCookieAndReadsItsLifetime() {
        start("secret", false);
        AppHarness.trustServer();
        assertTrue(FensavanSession.loggedIn);
        assertTrue(FensavanSession.cookieHeader.contains("FENSAVAN_SESSION="));
        // The bound is 23 * 3600 = 82800, so the value returned for the cookie header must exceed
        // 82800.
        assertTrue(FensavanSession.cookieHoursToLive(FensavanSession.cookieHeader) > 23 * 3600);
        assertTrue(MainActivity.logBuilder.toString().contains("SUCCESS Login was successful"));
        // one discovery at the start (refused until the certificate is trusted) and one after OK
        assertEquals(2, MainActivity.logBuilder.toString().split("Discovery Task starting", -1).length - 1);
    }

    @Test
    public void wrongCredentialsAreRefusedAndLogged() {
        start("wrong", false);
        // The certificate is accepted so the attempt reaches the login step, where the wrong
        // password fails.
        press(dialog("trust this server"), DialogInterface.BUTTON_POSITIVE);
        // The wait covers both the log line and the task flag, so the assertions below do not run
        // while the background task is still going.
        waitFor(() -> MainActivity.logBuilder.toString().contains("login attempt failed") && !MainActivity.fensavanTaskRunning);
        assertFalse(FensavanSession.loggedIn);
        assertTrue(MainActivity.logBuilder.toString().contains("Step 1. login attempt failed _403_"));
        // When login fails, no floor list is built.
        assertNull(MainActivity.fensavanApList);
    }

    @Test
    public void untrustedCertificateIsRefusedUntilOkStoresIt() {
        ActivityController<MainActivity> app = start("secret", false);
        // Refusing the certificate leaves trustedCert empty, and the handshake then fails.
        press(dialog("trust this server"), DialogInterface.BUTTON_NEGATIVE);
        waitFor(() -> !MainActivity.fensavanTaskRunning);
        assertEquals("", MainActivity.trustedCert);
        assertTrue(MainActivity.logBuilder.toString().contains("SSLHandshakeException"));
        assertFalse(FensavanSession.loggedIn);

        // Settings OK discovers again: still refused, so the dialog asks again
        app.get().settingsButton.performClick();
        press(dialog("current settings"), DialogInterface.BUTTON_POSITIVE);
        AppHarness.trustServer();
        assertTrue(FensavanSession.loggedIn);
        assertNotEquals("", MainActivity.trustedCert);
        // Stopping the activity must write the accepted certificate to the "MainActivity"
        // preferences under "trustedCert".
        app.pause().stop();
        assertEquals(MainActivity.trustedCert, RuntimeEnvironment.getApplication()
                .getSharedPreferences("MainActivity", 0).getString("trustedCert", ""));
    }

    @Test
    public void discoveryFillsTheFloorDialogsAndThePickedPlanDownloads() {
        ActivityController<MainActivity> app = start("secret", false);
        AppHarness.trustServer();
        // The list fills only after the certificate is trusted and login succeeds.
        assertEquals(4, MainActivity.fensavanApList.size());
        app.get().addNewApButton.performClick();
        AppHarness.idle();
        MainActivity.detailFragment.floorplanButton.performClick();
        // The album option comes first, so index 1 in the next pick is North Campus.
        assertArrayEquals(new CharSequence[]{"*** pick image from album ***", "North Campus", "South Campus"}, shadowOf(dialog("Pick a Campus")).getItems());
        pick(dialog("Pick a Campus"), 1);
        assertArrayEquals(new CharSequence[]{"HQ", "Lab"}, shadowOf(dialog("Pick a Building")).getItems());
        pick(dialog("Pick a Building"), 0);
        assertArrayEquals(new CharSequence[]{"Floor 1", "Floor 2"}, shadowOf(dialog("Pick a Floor")).getItems());
        pick(dialog("Pick a Floor"), 1);
        // The plan downloads in the background, so the test waits until the thumbnail is set.
        waitFor(() -> MainActivity.detailFragment.floorThumb != null);
        // Picks 1, 0 and 1 select North Campus, HQ and Floor 2, whose id ends in 0002.
        assertEquals("north-campus-hq-floor-2-0002", MainActivity.currentFloor.floorId);
        Bitmap shown = ((BitmapDrawable) MainActivity.detailFragment.floorplanImage.getDrawable()).getBitmap();
        assertEquals(600, shown.getWidth());
        assertEquals(300, shown.getHeight());
    }

    @Test
    public void savedRecordIsPostedAsNewPlannedApOrAsUpdateOfItsId() {
        ActivityController<MainActivity> app = start("secret", true);
        AppHarness.trustServer();
        // a new AP whose MAC the site does not know
        app.get().addNewApButton.performClick();
        AppHarness.idle();
        pickFloor1();
        // The MAC is typed without separators, but the server record is found under the upper-case
        // colon form AA:BB:CC:DD:EE:01.
        MainActivity.detailFragment.macEdit.setText("aabbccddee01");
        MainActivity.detailFragment.saveButton.performClick();
        waitFor(() -> ap("AA:BB:CC:DD:EE:01") != null);
        // A MAC the site does not know arrives as a new AP in state "planned".
        assertEquals("planned", ap("AA:BB:CC:DD:EE:01").get("state"));

        // the AP the site already has, moved on the floor plan
        app.get().addNewApButton.performClick();
        AppHarness.idle();
        pickFloor1();
        MainActivity.detailFragment.floorplanImage.performClick();
        // The app must first learn the site's id for this MAC, and its background task must
        // finish, before the plan is drawn.
        waitFor(() -> MainActivity.apIdsByMac.containsKey("00:1A:1E:00:00:01") && !MainActivity.fensavanTaskRunning);
        FloorPlanFragment planScreen = DetailFragment.floorplanFragment;
        // Drawing the view once onto an offscreen canvas of its own size runs its draw path. Only
        // after that is offsetX checked to be nonzero.
        planScreen.floorPlanView.draw(new Canvas(Bitmap.createBitmap(planScreen.floorPlanView.getWidth(), planScreen.floorPlanView.getHeight(), Bitmap.Config.ARGB_8888)));
        float x = planScreen.offsetX;
        assertNotEquals(0f, x, 0f);
        // Saving on the plan screen returns to the detail screen with the new position.
        planScreen.getView().findViewById(R.id.saveButton).performClick();
        AppHarness.idle();
        MainActivity.detailFragment.macEdit.setText("00:1A:1E:00:00:01");
        MainActivity.detailFragment.saveButton.performClick();
        // The server keeps x as text, so the wait compares it with String.valueOf of the float.
        waitFor(() -> String.valueOf(x).equals(ap("00:1A:1E:00:00:01").get("x")));
        // Id "1" shows that the site's existing AP was updated, not added again.
        assertEquals("1", ap("00:1A:1E:00:00:01").get("id"));
        assertEquals(String.valueOf(x), ap("00:1A:1E:00:00:01").get("x"));
    }

    /**
     * Picks North Campus, HQ and the first floor. It then waits for both the thumbnail and
     * floorplanLoading to settle, so the next save sees a loaded plan.
     */
    void pickFloor1() {
        MainActivity.detailFragment.floorplanButton.performClick();
        pick(dialog("Pick a Campus"), 1);
        pick(dialog("Pick a Building"), 0);
        pick(dialog("Pick a Floor"), 0);
        waitFor(() -> MainActivity.detailFragment.floorThumb != null && !MainActivity.floorplanLoading);
    }

    Map<String, String> ap(String mac) {
        // Reads under the server object's monitor, so the read does not overlap code that changes
        // the lists under the same lock.
        synchronized (standIn) {
            // Returns the first AP on FLOOR_1 whose mac matches exactly, or null. Callers poll it
            // with waitFor until a value appears.
            return standIn.apsBySite.get(FLOOR_1).stream().filter(ap -> mac.equals(ap.get("mac"))).findFirst().orElse(null);
        }
    }
}
