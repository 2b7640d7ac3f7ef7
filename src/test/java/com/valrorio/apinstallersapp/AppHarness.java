package com.valrorio.apinstallersapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import androidx.core.content.FileProvider;

import app.fensavan.DetailFragment;
import app.fensavan.FensavanSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test helper: starts the app as a device would, after the static state an earlier test left in
 * the shared sandbox is set back to what a fresh process has.
 */
final class AppHarness {

    static void reset() {
        MainActivity.apRecords = new ArrayList<>();
        MainActivity.fensavanApList = null;
        MainActivity.apMacRecords = new ArrayList<>();
        MainActivity.selectedApIndex = -1;
        MainActivity.selectedListPosition = -1;
        MainActivity.trustedCert = "";
        MainActivity.fensavanHostAddress = "";
        MainActivity.fensavanUserId = "demo";
        MainActivity.fensavanPassword = "demo";
        MainActivity.updateFensavanEnabled = false;
        MainActivity.logBuilder = new StringBuilder();
        MainActivity.lookedUpAddress = "";
        MainActivity.latitude = 0.;
        MainActivity.longitude = 0.;
        MainActivity.currentFloor = null;
        MainActivity.currentFloorIndex = -1;
        MainActivity.fensavanTaskRunning = false;
        MainActivity.discoveryDone = false;
        MainActivity.apIdsByMac = new HashMap<>();
        MainActivity.detailFragment = null;
        DetailFragment.floorplanFragment = null;
        FensavanSession.loggedIn = false;
        FensavanSession.cookieHeader = null;
        MainActivity.fensavanClient.initHttpClients();
        ShadowAlertDialog.reset();
        // each test has a storage root of its own, so FileProvider's cached roots go with it
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /**
     * Stores the given server settings, grants what a user grants and starts MainActivity.
     */
    static ActivityController<MainActivity> start(String host, String user, String password, boolean postNewAps) {
        reset();
        RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", 0).edit().clear()
                .putString("hostAddress", host).putString("userid", user).putString("password", password)
                .putBoolean("updateFensavan", postNewAps).commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MainActivity.requiredPermissions);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    /**
     * Runs the main looper until the condition holds, while background tasks go on; at most 15 s.
     */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException interrupted) {
                throw new IllegalStateException(interrupted);
            }
        }
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The newest dialog whose title contains the text, once it shows.
     */
    static AlertDialog dialog(String title) {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()).contains(title));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    static void pick(AlertDialog dialog, int item) {
        shadowOf(dialog).clickOnItem(item);
        idle();
    }

    /**
     * Answers the stand-in's certificate dialog with OK and waits for the site list.
     */
    static void trustServer() {
        press(dialog("trust this server"), DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> MainActivity.fensavanApList != null && !MainActivity.fensavanApList.isEmpty() && !MainActivity.fensavanTaskRunning);
    }
}
