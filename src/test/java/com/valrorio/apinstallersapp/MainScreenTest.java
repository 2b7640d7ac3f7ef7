/*
 * Tests the main screen using records built in the test and files written to external storage.
 * startWith launches MainActivity with no server host, adds the records to the static list, sets
 * the prefix to "site" and redraws, so the file names asserted read like site_#_log_file_.csv. The
 * tests cover the permission rationale and address lookup, emailing a set, the manage-files
 * dialogs, loading short CSV rows, the MAC import, the settings rows and their stored values, the
 * about dialog, and saving on stop. Several statics, such as reportEmailAddress and trustedCert,
 * are set both before and after the launch.
 */
package com.valrorio.apinstallersapp;

import static com.valrorio.apinstallersapp.AppHarness.dialog;
import static com.valrorio.apinstallersapp.AppHarness.idle;
import static com.valrorio.apinstallersapp.AppHarness.pick;
import static com.valrorio.apinstallersapp.AppHarness.press;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;

import app.fensavan.ApRecord;
import app.fensavan.FensavanSession;
import app.fensavan.FloorPlan;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The main screen, on records and files made for each test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {

    /**
     * Saved sets and their images are read back from the root of external storage.
     */
    static File storage(String name) {
        return new File(Environment.getExternalStorageDirectory(), name);
    }

    /**
     * Values depend on id, so records stay distinct: record(1, ...) gets floor "Floor 1", serial
     * "SER0000001", notes "notes 1" and a first float of 11. Each photo is a 40x30 bitmap, and the
     * floor view is 64x48.
     */
    static ApRecord record(int id, String name, String mac, int photos) {
        ArrayList<Bitmap> photoList = new ArrayList<>();
        for (int index = 0; index < photos; index++) photoList.add(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        FloorPlan floor = new FloorPlan("North Campus", "HQ", "Floor " + id);
        return new ApRecord(id, name, mac, "SER000000" + id, "notes " + id, photoList, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888),
                floor, 51.5, -0.25, "", 0, 10f + id, 20f, 200f, 100f, "feet", "1 Main Street", "port " + id);
    }

    static MainActivity startWith(ApRecord... records) {
        // An empty host with demo credentials launches the screen without a server address.
        MainActivity activity = AppHarness.start("", "demo", "demo", false).get();
        MainActivity.apRecords.addAll(Arrays.asList(records));
        // The prefix is set after the launch so every file written below starts with "site".
        activity.filePrefix = "site";
        // Redrawing makes the adapter show the records just added.
        MainActivity.redrawListView();
        return activity;
    }

    @Test
    public void startAsksForPermissionsWithRationaleThenLooksUpTheAddress() {
        // The static activity state is reset before each of the two launches in this test.
        AppHarness.reset();
        // The rationale is forced for CAMERA, so a dialog shows before any system request is made.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        ActivityController<MainActivity> asking = Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog rationale = dialog("Privacy and Permissions");
        assertEquals(MainActivity.permissionRationale, shadowOf(rationale).getMessage());
        press(rationale, DialogInterface.BUTTON_POSITIVE);
        // OK on the rationale must request the whole requiredPermissions array at once.
        assertArrayEquals(MainActivity.requiredPermissions, shadowOf(asking.get()).getLastRequestedPermission().requestedPermissions);

        AppHarness.reset();
        // The second launch has every permission granted, so it goes straight to the location
        // lookup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MainActivity.requiredPermissions);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(51.5);
        fix.setLongitude(-0.25);
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).create();
        // The fix and the geocoder result are set between create() and start().
        // MainActivity.geocoder is read only after create() has run.
        shadowOf((LocationManager) app.get().getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        Address address = new Address(Locale.ENGLISH);
        address.setAddressLine(0, "1 Main Street");
        address.setAddressLine(1, "Springfield");
        shadowOf(MainActivity.geocoder).setFromLocation(Collections.singletonList(address));
        app.start().resume().visible();
        AppHarness.waitFor(() -> !MainActivity.lookedUpAddress.isEmpty());
        // Each address line is followed by one space, which explains the trailing space.
        assertEquals("1 Main Street Springfield ", MainActivity.lookedUpAddress);
        app.get().addNewApButton.performClick();
        idle();
        // The location field is the address, two spaces, then latitude and longitude to five
        // decimals: 51.5 becomes 51.50000 and -0.25 becomes -0.25000.
        assertEquals("1 Main Street Springfield   Lat 51.50000  Long -0.25000", MainActivity.detailFragment.locationEdit.getText().toString());
        MainActivity.detailFragment.saveButton.performClick();
        idle();
        // The saved record keeps the looked-up address and the fix's latitude.
        assertEquals("1 Main Street Springfield ", MainActivity.apRecords.get(0).streetAddress);
        assertEquals(51.5, MainActivity.apRecords.get(0).latitude, 0);
    }

    @Test
    public void emailWritesTheSetAndSendsItsFilesToTheReportAddress() throws Exception {
        MainActivity.reportEmailAddress = "lead@example.test";
        MainActivity activity = startWith(record(0, "lobby", "AA:BB:CC:DD:EE:00", 2), record(1, "", "AA:BB:CC:DD:EE:01", 0));
        MainActivity.reportEmailAddress = "lead@example.test";
        activity.emailButton.performClick();
        // Email starts a chooser that wraps an ACTION_SEND_MULTIPLE intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertArrayEquals(new String[]{"lead@example.test"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        ArrayList<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        List<String> names = new ArrayList<>();
        for (Uri file : files) {
            // Every attachment is shared through the app's FileProvider authority.
            assertEquals("com.valrorio.apinstallersapp.fileprovider", file.getAuthority());
            names.add(file.getLastPathSegment());
        }
        // The expected order is the log CSV, the whitelist, then for each record its floor plan
        // followed by its photos, named prefix_#_record_photo_. Record 1 has no photos, so only
        // its floor plan appears.
        assertEquals(Arrays.asList("site_#_log_file_.csv", "site_#_whitelist_file_.txt", "site_#_0_floorplan_.jpg", "site_#_0_0_photo_.jpg",
                "site_#_0_1_photo_.jpg", "site_#_1_floorplan_.jpg"), names);
        // Only the named record gets a whitelist line, so the record with an empty name adds none.
        assertEquals(Collections.singletonList("whitelist-db cpsec add mac-address AA:BB:CC:DD:EE:00 ap-name lobby"),
                Files.readAllLines(storage("site_#_whitelist_file_.txt").toPath()));
        // The log holds a header plus one row per record: 1 + 2 = 3 lines.
        assertEquals(3, Files.readAllLines(storage("site_#_log_file_.csv").toPath()).size());
        assertTrue(storage("site_#_0_floorplan_.jpg").length() > 0);
    }

    @Test
    public void emptyRecordListSendsNoFiles() {
        MainActivity activity = startWith();
        activity.emailButton.performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM).isEmpty());
        // length() is also 0 for a missing file, so this holds whether the log was written empty
        // or not written at all.
        assertEquals(0, storage("site_#_log_file_.csv").length());
    }

    @Test
    public void savedSetIsListedLoadedColumnForColumnRenamedAndDeleted() {
        MainActivity activity = startWith(record(0, "lobby", "AA:BB:CC:DD:EE:00", 2), record(1, "hall", "AA:BB:CC:DD:EE:01", 1));
        // The set is written under the prefix "site" so the manage dialogs have files to list.
        activity.emailRecords(MainActivity.apRecords, false);
        activity.manageFilesButton.performClick();
        // Item 1 of "retrieve a file" renames the current files, and item 0 lists the saved sets.
        pick(dialog("retrieve a file"), 1);
        AlertDialog rename = dialog("re-name current files");
        ((EditText) shadowOf(rename).getView()).setText("site2");
        press(rename, DialogInterface.BUTTON_POSITIVE);
        // The rename writes a set under "site2". The "site" files stay, since both sets are listed
        // below.
        assertTrue(storage("site2_#_log_file_.csv").length() > 0);
        // The in-memory list is emptied so that the load below is what fills it.
        MainActivity.apRecords.clear();
        MainActivity.redrawListView();

        activity.manageFilesButton.performClick();
        pick(dialog("retrieve a file"), 0);
        AlertDialog saved = dialog("saved files");
        List<CharSequence> sets = Arrays.asList(shadowOf(saved).getItems());
        // The order of the sets is not asserted, so the pick below finds "site" by name.
        assertEquals(2, sets.size());
        assertTrue(sets.contains("site") && sets.contains("site2"));
        pick(saved, sets.indexOf("site"));
        // On this dialog, the positive button loads the set and the neutral button deletes it.
        press(dialog("files on disk named site"), DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, activity.recordAdapter.getCount());
        ApRecord original = record(0, "lobby", "AA:BB:CC:DD:EE:00", 2);
        // The loaded floor bitmap can report a different byte count. That column is swapped for
        // the original's value before the rows are compared, and every other column must match
        // exactly.
        assertEquals(original.toCsvRow(), MainActivity.apRecords.get(0).toCsvRow().replace(
                "," + MainActivity.apRecords.get(0).floorView.getByteCount() + ",", "," + original.floorView.getByteCount() + ","));
        assertEquals(64, MainActivity.apRecords.get(0).floorView.getWidth());
        assertEquals(2, MainActivity.apRecords.get(0).photos.size());
        // Loading a set makes its name the current prefix.
        assertEquals("site", activity.filePrefix);

        activity.manageFilesButton.performClick();
        pick(dialog("retrieve a file"), 0);
        saved = dialog("saved files");
        pick(saved, Arrays.asList(shadowOf(saved).getItems()).indexOf("site"));
        // Deleting removes only the picked set, so the files of "site2" stay.
        press(dialog("files on disk named site"), DialogInterface.BUTTON_NEUTRAL);
        assertFalse(storage("site_#_log_file_.csv").exists());
        assertTrue(storage("site2_#_log_file_.csv").exists());
    }

    @Test
    public void eachLoadedRecordTakesOnlyItsOwnPhotos() {
        // Eleven records give ids 1 and 10, and only record 10 has two photos. Record 1 must still
        // load with exactly one photo.
        ApRecord[] records = new ApRecord[11];
        for (int id = 0; id < records.length; id++) records[id] = record(id, "ap" + id, "AA:BB:CC:DD:EE:" + (10 + id), id == 10 ? 2 : 1);
        MainActivity activity = startWith(records);
        activity.emailRecords(MainActivity.apRecords, false);
        activity.loadSavedRecords("site");
        assertEquals(11, MainActivity.apRecords.size());
        assertEquals(1, MainActivity.apRecords.get(1).photos.size());
        assertEquals(2, MainActivity.apRecords.get(10).photos.size());
    }

    @Test
    public void shortRowsOfOlderFilesLoadWithBlankAddressAndPort() throws Exception {
        MainActivity activity = startWith();
        try (FileWriter old = new FileWriter(storage("old_#_log_file_.csv"))) {
            // After the header, the first row has 17 fields with no address or port, and the
            // second has 18 fields with an address but no port. The last row is malformed, and
            // only two records load.
            old.write("recordId, recordName\n0,lobby,AA:BB:CC:DD:EE:00,SER0000000,notes,0,0,51.5,-0.25,C,B,F,1.0,2.0,200.0,100.0,feet\n"
                    + "1,hall,AA:BB:CC:DD:EE:01,SER0000001,notes,0,0,51.5,-0.25,C,B,F,1.0,2.0,200.0,100.0,feet,2 Side Road\nbroken,row\n");
        }
        activity.loadSavedRecords("old");
        assertEquals(2, MainActivity.apRecords.size());
        // A missing column loads as a single space, not an empty string.
        assertEquals(" ", MainActivity.apRecords.get(0).streetAddress);
        assertEquals(" ", MainActivity.apRecords.get(0).switchPort);
        assertEquals("2 Side Road", MainActivity.apRecords.get(1).streetAddress);
        assertEquals(" ", MainActivity.apRecords.get(1).switchPort);
        // The floor name is taken from the twelfth column, "F".
        assertEquals("F", MainActivity.apRecords.get(1).floor.floorName);
    }

    @Test
    public void loadApMacFileListsDownloadsAndReadsThePickedRows() throws Exception {
        MainActivity activity = startWith();
        // The MAC import is read from the public Downloads folder, which may not exist yet.
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        try (FileWriter macs = new FileWriter(new File(downloads, "aps.csv"))) {
            // The rows have three and two fields. Each is kept as a String array of its own
            // fields, so the second array has just two elements.
            macs.write("ap-1,00:11:22:33:44:01,SER1\nap-2,00:11:22:33:44:02\n");
        }
        // The helper from DetailScreenTest picks the file through the app's dialog.
        DetailScreenTest.loadMacFile(activity, "aps.csv");
        assertEquals(2, MainActivity.apMacRecords.size());
        assertArrayEquals(new String[]{"ap-2", "00:11:22:33:44:02"}, MainActivity.apMacRecords.get(1));
    }

    @Test
    public void settingsRowsEditTheValuesAndOkStoresThem() {
        MainActivity.trustedCert = "old certificate";
        MainActivity activity = startWith(record(0, "lobby", "AA:BB:CC:DD:EE:00", 0));
        MainActivity.trustedCert = "old certificate";
        // These are one value each for the first four rows: host, user, password and report email.
        String[] typed = {"http://127.0.0.1:9", "installer", "secret", "lead@example.test"};
        for (int row = 0; row < typed.length; row++) {
            activity.settingsButton.performClick();
            pick(dialog("current settings"), row);
            AlertDialog edit = dialog("change");
            ((EditText) shadowOf(edit).getView()).setText(typed[row]);
            press(edit, DialogInterface.BUTTON_POSITIVE);
            // After each edit, the settings list must show again.
            assertTrue(dialog("current settings").isShowing());
        }
        // A host typed with http is stored with https.
        assertEquals("https://127.0.0.1:9", MainActivity.fensavanHostAddress);
        assertEquals("lead@example.test", MainActivity.reportEmailAddress);
        // the password row opens empty: OK without retyping keeps the password
        pick(dialog("current settings"), 2);
        press(dialog("change"), DialogInterface.BUTTON_POSITIVE);
        assertEquals("secret", MainActivity.fensavanPassword);
        // Row 4 switches on updating the server, row 6 clears the trusted certificate, and row 5
        // clears the records. The cleared records stay on disk, as the nonempty log below shows.
        pick(dialog("current settings"), 4);
        press(dialog("update FensaVan"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(MainActivity.updateFensavanEnabled);
        pick(dialog("current settings"), 6);
        press(dialog("clear trusted host list"), DialogInterface.BUTTON_POSITIVE);
        assertEquals("", MainActivity.trustedCert);
        pick(dialog("current settings"), 5);
        press(dialog("clear current records"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(MainActivity.apRecords.isEmpty());
        assertTrue(storage("site_#_log_file_.csv").length() > 0);

        // The floor list and login flag are filled so that the check after OK can show both were
        // reset.
        MainActivity.fensavanApList = new ArrayList<>(Collections.singletonList(new FloorPlan("C", "B", "F")));
        FensavanSession.loggedIn = true;
        // OK logs out, empties the floor list and starts discovery against the new host, whose
        // address then appears in the log.
        press(dialog("current settings"), DialogInterface.BUTTON_POSITIVE);
        assertFalse(FensavanSession.loggedIn);
        AppHarness.waitFor(() -> MainActivity.logBuilder.toString().contains("https://127.0.0.1:9"));
        assertTrue(MainActivity.fensavanApList.isEmpty());
        // These are the preference keys OK must have written.
        SharedPreferences stored = RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", 0);
        assertEquals("https://127.0.0.1:9", stored.getString("hostAddress", ""));
        assertEquals("installer", stored.getString("userid", ""));
        assertEquals("secret", stored.getString("password", ""));
        assertTrue(stored.getBoolean("updateFensavan", false));

        // The static host is blanked before a new launch, so the asserted values can only come
        // from the stored preferences.
        MainActivity.fensavanHostAddress = "";
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("https://127.0.0.1:9", MainActivity.fensavanHostAddress);
        assertEquals("lead@example.test", MainActivity.reportEmailAddress);
    }

    @Test
    public void aboutShowsTheTextAndStopSavesSettingsAndTheSet() {
        ActivityController<MainActivity> app = AppHarness.start("", "demo", "demo", false);
        app.get().aboutButton.performClick();
        // The about dialog lists aboutText as its single item.
        assertArrayEquals(new CharSequence[]{app.get().aboutText}, shadowOf(dialog("About the AP Installer app")).getItems());
        MainActivity.apRecords.add(record(0, "lobby", "AA:BB:CC:DD:EE:00", 0));
        MainActivity.reportEmailAddress = "lead@example.test";
        // Stopping must store the report email and write the current set to disk.
        app.pause().stop();
        assertEquals("lead@example.test", RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", 0).getString("emailAddress", ""));
        assertNotNull(storage(app.get().filePrefix + "_#_log_file_.csv"));
        assertTrue(storage(app.get().filePrefix + "_#_log_file_.csv").length() > 0);
        // Without startWith, the prefix is one the app chose itself, beginning with "AP
        // Installer_".
        assertTrue(app.get().filePrefix.startsWith("AP Installer_"));
    }

    @Test
    public void clearAllDataStartsANewSetSoTheStopKeepsTheSavedOne() {
        // the set was started a minute before the clear
        MainActivity.sessionStart = new java.util.Date(System.currentTimeMillis() - 60000);
        ActivityController<MainActivity> app = AppHarness.start("", "demo", "demo", false);
        MainActivity.apRecords.add(record(0, "lobby", "AA:BB:CC:DD:EE:00", 0));
        MainActivity.apRecords.add(record(1, "hall", "AA:BB:CC:DD:EE:01", 0));
        // The file is taken before the clear, because the name asserted afterwards belongs to the
        // set that existed then.
        File savedSet = storage(app.get().filePrefix + "_#_log_file_.csv");
        app.get().settingsButton.performClick();
        pick(dialog("current settings"), 5);
        press(dialog("clear current records"), DialogInterface.BUTTON_POSITIVE);
        // Clearing writes the set before emptying the list.
        long saved = savedSet.length();
        assertTrue(saved > 0);
        app.pause().stop();
        // Stop must leave the saved file at the same length rather than rewrite it from the
        // now-empty list.
        assertEquals(saved, savedSet.length());
    }
}
