/*
 * Works the detail screen as a user would, through MainActivity under Robolectric with native
 * graphics so bitmaps really decode and draw. Each test starts the app through AppHarness, puts
 * records straight into the static lists or creates them with buttons, then clicks rows, buttons
 * and dialog items and idles the main looper so fragment changes have landed before it asserts on
 * fields and records.
 */
package com.valrorio.apinstallersapp;

import static com.valrorio.apinstallersapp.AppHarness.dialog;
import static com.valrorio.apinstallersapp.AppHarness.idle;
import static com.valrorio.apinstallersapp.AppHarness.pick;
import static com.valrorio.apinstallersapp.AppHarness.press;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.fensavan.ApRecord;
import app.fensavan.DetailFragment;
import app.fensavan.FloorPlanFragment;
import app.fensavan.FocusFragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The detail screen, from the main screen as a user works it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailScreenTest {

    /**
     * Empty host address, demo credentials and false for posting new APs, the setting the save
     * button checks before posting.
     */
    static ActivityController<MainActivity> start() {
        return AppHarness.start("", "demo", "demo", false);
    }

    /**
     * Arguments follow the order the save button passes to ApRecord; notes and switch port come
     * from the id, so id 1 gives "notes 1" and "port 1", and floor, thumbnail, coordinates and
     * dimensions are empty.
     */
    static ApRecord record(int id, String name, String mac, String serial) {
        return new ApRecord(id, name, mac, serial, "notes " + id, new ArrayList<>(), null, null, 0., 0., "", 0, 0, 0, 0, 0, " ", " ", "port " + id);
    }

    /**
     * Idles after the click so the opened fragment is in place, then returns
     * MainActivity.detailFragment, which should now hold that row's record.
     */
    static DetailFragment openRow(MainActivity activity, int position) {
        ListView list = activity.findViewById(R.id.listView01);
        shadowOf(list).performItemClick(position);
        idle();
        return MainActivity.detailFragment;
    }

    /**
     * Asks the adapter for a fresh view of the row instead of reading the list's children, so the
     * text follows the adapter's data even if the list is not laid out.
     */
    static String row(MainActivity activity, int position, int field) {
        ListView list = activity.findViewById(R.id.listView01);
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(field)).getText().toString();
    }

    /**
     * Solid blue image of the given size encoded as PNG, used as camera output and as the album's
     * floor plan file.
     */
    static byte[] png(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        return bytes.toByteArray();
    }

    @Test
    public void newApAndTappedRowOpenTheDetailOnThatRecord() {
        MainActivity activity = start().get();
        MainActivity.apRecords.add(record(0, "ap-zero", "AA:BB:CC:DD:EE:00", "SER0000000"));
        MainActivity.apRecords.add(record(1, "ap-one", "AA:BB:CC:DD:EE:01", "SER0000001"));
        // Records put straight into the static list only show once the list view is redrawn.
        MainActivity.redrawListView();
        DetailFragment detail = openRow(activity, 1);
        assertEquals("ap-one", detail.nameEdit.getText().toString());
        assertEquals("AA:BB:CC:DD:EE:01", detail.macEdit.getText().toString());
        assertEquals("SER0000001", detail.serialNumberEdit.getText().toString());
        assertEquals("notes 1", detail.notesEdit.getText().toString());
        assertEquals("port 1", detail.switchPortEdit.getText().toString());
        assertEquals("Record index 1", detail.indexText.getText().toString());

        activity.getSupportFragmentManager().popBackStack();
        idle();
        activity.addNewApButton.performClick();
        idle();
        // Adding an AP appends a record at once, so two records become three and the new one's
        // index is the old size, 2.
        assertEquals(3, MainActivity.apRecords.size());
        // A new detail fragment is made instead of reusing the earlier one, and its fields start
        // empty.
        assertNotEquals(detail, MainActivity.detailFragment);
        assertEquals("Record index 2", MainActivity.detailFragment.indexText.getText().toString());
        assertEquals("", MainActivity.detailFragment.nameEdit.getText().toString());
    }

    @Test
    public void saveStoresTheCleanedFieldsAndDeleteRemovesTheRecord() {
        MainActivity activity = start().get();
        MainActivity.lookedUpAddress = "Pier 4, Hickson Road ";
        activity.addNewApButton.performClick();
        idle();
        DetailFragment detail = MainActivity.detailFragment;
        detail.nameEdit.setText("lobby,east");
        detail.macEdit.setText("a1b2c3d4e5f6");
        detail.serialNumberEdit.setText("CN12,34");
        detail.notesEdit.setText("ceiling, tile");
        detail.switchPortEdit.setText("1/0/12");
        detail.touchX = 12.5f;
        detail.touchY = 7f;
        detail.saveButton.performClick();
        idle();
        ApRecord saved = MainActivity.apRecords.get(0);
        // Save replaced each comma with a space, and the 12-character MAC was upper-cased and
        // split into colon pairs, 17 characters in all.
        assertEquals("lobby east", saved.recordName);
        assertEquals("A1:B2:C3:D4:E5:F6", saved.recordMac);
        assertEquals("CN12 34", saved.recordSerNum);
        // Notes are stored in the record's model field; the comma becomes a second space beside
        // the one already there.
        assertEquals("ceiling  tile", saved.model);
        assertEquals("Pier 4  Hickson Road ", saved.streetAddress);
        assertEquals(12.5f, saved.touchPointX, 0f);
        assertEquals("Record 0 : lobby east", row(activity, 0, R.id.list_index));
        assertEquals("MAC: A1:B2:C3:D4:E5:F6", row(activity, 0, R.id.list_apMac));
        // No floor was picked, so currentFloorIndex stays -1, neither floor branch runs and both
        // dimensions stay zero.
        assertEquals("x,y: 12.5 x 7.0 (dims 0 x 0)", row(activity, 0, R.id.list_apXY));
        // Save pops the detail off the back stack, leaving no fragment in the content area.
        assertNull(activity.getSupportFragmentManager().findFragmentById(android.R.id.content));

        // a 17 character MAC is kept; editing the record replaces it in place
        openRow(activity, 0).macEdit.setText("aa:bb:cc:dd:ee:ff");
        // Row 0 loads with recordIndex 0, below the list size of 1, so save takes the set branch
        // and replaces the record; the 17-character form is only upper-cased.
        MainActivity.detailFragment.saveButton.performClick();
        idle();
        assertEquals(1, MainActivity.apRecords.size());
        assertEquals("AA:BB:CC:DD:EE:FF", MainActivity.apRecords.get(0).recordMac);

        // Delete removes the record at the loaded index, and the adapter then sees an empty list.
        openRow(activity, 0).deleteButton.performClick();
        idle();
        assertTrue(MainActivity.apRecords.isEmpty());
        assertEquals(0, ((ListView) activity.findViewById(R.id.listView01)).getAdapter().getCount());
    }

    @Test
    public void scanShowsTheScannerAndFillsSerialOrMac() {
        // Robolectric's MediaPlayer shadow needs media info for each source it is given; every
        // source gets a length of 100 ms and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        MainActivity activity = start().get();
        activity.addNewApButton.performClick();
        idle();
        DetailFragment detail = MainActivity.detailFragment;
        detail.scanButton.performClick();
        assertEquals(View.VISIBLE, detail.barcodeLayout.getVisibility());
        // Reads the private callback of the scanner's barcode view by reflection, so decode
        // results can be fed in without a camera.
        BarcodeCallback decoder = ReflectionHelpers.getField(detail.barcodeScanner.getBarcodeView(), "callback");
        decoder.barcodeResult(new BarcodeResult(new Result("SN12345678", null, null, BarcodeFormat.CODE_128), null));
        decoder.barcodeResult(new BarcodeResult(new Result("0011223344AB", null, null, BarcodeFormat.CODE_128), null));
        decoder.barcodeResult(new BarcodeResult(new Result("short", null, null, BarcodeFormat.CODE_128), null));
        // The 10-character code went to the serial field and the 12-character one to the MAC
        // field; "short" changed neither, since both still hold the earlier values.
        assertEquals("SN12345678", detail.serialNumberEdit.getText().toString());
        assertEquals("0011223344AB", detail.macEdit.getText().toString());
        detail.barcodeDoneButton.performClick();
        assertEquals(View.GONE, detail.barcodeLayout.getVisibility());
    }

    @Test
    public void cameraPhotoIsAddedShownLargeAndDeletedOnLongPress() throws Exception {
        MainActivity activity = start().get();
        activity.addNewApButton.performClick();
        idle();
        DetailFragment detail = MainActivity.detailFragment;
        detail.photoButton.performClick();
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The output URI is where the camera is asked to write, and it lies under the media
        // store's external images collection.
        Uri photoUri = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertTrue(photoUri.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
        // Registers the 800x600 PNG as the content behind that URI, so reading it after the result
        // gets a real image.
        shadowOf(activity.getContentResolver()).registerInputStream(photoUri, new ByteArrayInputStream(png(800, 600)));
        // The result carries null data, so the photo can only be reached through the output URI
        // set on the request.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        idle();
        assertEquals(1, MainActivity.apRecords.get(0).photos.size());
        // The stored photo is scaled to a width of 100 pixels.
        assertEquals(100, MainActivity.apRecords.get(0).photos.get(0).getWidth());
        assertNotNull(detail.photo00View.getDrawable());

        // the empty second slot opens nothing; the first opens the photo large
        detail.photo01View.performClick();
        idle();
        assertFalse(activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof FocusFragment);
        detail.photo00View.performClick();
        idle();
        FocusFragment focus = (FocusFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // The large view holds the very bitmap stored in the record.
        assertSame(MainActivity.apRecords.get(0).photos.get(0), focus.bitmap);
        // A long press asks for confirmation in a dialog titled with delete; OK removes the photo
        // and returns to the detail screen.
        focus.imageView.performLongClick();
        press(dialog("delete"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(MainActivity.apRecords.get(0).photos.isEmpty());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof DetailFragment);
    }

    @Test
    public void loadMacOffersTheFileRowsOrOneMessage() throws Exception {
        MainActivity activity = start().get();
        // AppHarness gives each test its own storage root, so these files exist only for this
        // test.
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        try (FileWriter good = new FileWriter(new File(downloads, "site_aps.csv"))) {
            // Each line holds name, MAC and serial in that order.
            good.write("ap-101,00:11:22:33:44:01,SER0000101\nap-102,00:11:22:33:44:02,SER0000102\n");
        }
        try (FileWriter bad = new FileWriter(new File(downloads, "notes.txt"))) {
            bad.write("just a note\n");
        }
        loadMacFile(activity, "site_aps.csv");
        activity.addNewApButton.performClick();
        idle();
        MainActivity.detailFragment.getView().findViewById(R.id.loadMacButton).performClick();
        // The picker lists only the first column of each row, in file order.
        assertArrayEquals(new CharSequence[]{"ap-101", "ap-102"}, shadowOf(dialog("Pick an AP")).getItems());
        pick(dialog("Pick an AP"), 1);
        assertEquals("ap-102", MainActivity.detailFragment.nameEdit.getText().toString());
        assertEquals("00:11:22:33:44:02", MainActivity.detailFragment.macEdit.getText().toString());
        assertEquals("SER0000102", MainActivity.detailFragment.serialNumberEdit.getText().toString());

        loadMacFile(activity, "notes.txt");
        MainActivity.detailFragment.getView().findViewById(R.id.loadMacButton).performClick();
        // For the bad file the picker holds one message item instead of rows, and picking it
        // leaves the fields as they were.
        assertArrayEquals(new CharSequence[]{"selected AP MAC file format does not look good"}, shadowOf(dialog("Pick an AP")).getItems());
        pick(dialog("Pick an AP"), 0);
        assertEquals("ap-102", MainActivity.detailFragment.nameEdit.getText().toString());
    }

    /**
     * Loads a MAC file the way a user does: item 2 of the file manager dialog opens the list of
     * MAC files, and the named file is picked by its position in that list.
     */
    static void loadMacFile(MainActivity activity, String name) {
        activity.manageFilesButton.performClick();
        pick(dialog("retrieve a file"), 2);
        android.app.AlertDialog files = dialog("load an AP MAC file");
        pick(files, java.util.Arrays.asList(shadowOf(files).getItems()).indexOf(name));
    }

    /**
     * The album's content provider: answers the picked image's file path.
     */
    public static class Album extends ContentProvider {
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // One column named _data, the media store column for a file path, with one row
            // whatever URI or projection is asked for.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * Builds an event with one pointer per row of points; each pointer's id is its row index, so
     * the second finger keeps id 1 across a pinch, and all other state is zero.
     */
    static MotionEvent touch(int action, float[][] points) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[points.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
        for (int index = 0; index < points.length; index++) {
            properties[index] = new MotionEvent.PointerProperties();
            properties[index].id = index;
            coords[index] = new MotionEvent.PointerCoords();
            coords[index].x = points[index][0];
            coords[index].y = points[index][1];
            coords[index].pressure = 1;
            coords[index].size = 1;
        }
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, points.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void albumFloorPlanOpensLargePansZoomsAndPlacesTheAp() throws Exception {
        MainActivity activity = start().get();
        File picked = new File(activity.getCacheDir(), "floor.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write(png(400, 300));
        }
        Album.path = picked.getPath();
        Robolectric.buildContentProvider(Album.class).create("media");
        activity.addNewApButton.performClick();
        idle();
        DetailFragment detail = MainActivity.detailFragment;
        detail.floorplanButton.performClick();
        pick(dialog("Pick a Campus"), 0);
        ShadowActivity.IntentForResult album = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        // The picked URI belongs to the media authority, so resolving it reaches Album and its
        // file.
        shadowOf(activity).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        idle();
        assertEquals(100f, MainActivity.currentFloor.floorWidth, 0f);
        assertEquals(75f, MainActivity.currentFloor.floorHeight, 0f);
        // The new record holds the same floor object as the current selection.
        assertSame(MainActivity.currentFloor, MainActivity.apRecords.get(0).floor);

        detail.floorplanImage.performClick();
        idle();
        FloorPlanFragment planScreen = DetailFragment.floorplanFragment;
        FloorPlanView plan = planScreen.floorPlanView;
        // A frame the size of the view; drawing into it applies pending pans and updates the
        // crosshair's plan offset.
        Bitmap frame = Bitmap.createBitmap(plan.getWidth(), plan.getHeight(), Bitmap.Config.ARGB_8888);
        plan.draw(new Canvas(frame));
        float centreX = planScreen.offsetX;
        plan.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, new float[][]{{100, 100}}));
        // One finger moves from x 100 to 80 at zoom 1, so the touch handler adds (80 - 100) / 1 =
        // -20 to pendingDx.
        plan.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, new float[][]{{80, 100}}));
        plan.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, new float[][]{{80, 100}}));
        plan.draw(new Canvas(frame));
        assertEquals(-20f, plan.panX, 0.01f);
        // With the plan moved left, a point further right sits under the crosshair, so offsetX
        // grows.
        assertTrue(planScreen.offsetX > centreX);
        plan.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, new float[][]{{150, 100}}));
        plan.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), new float[][]{{150, 100}, {350, 100}}));
        for (int step = 1; step <= 5; step++) {
            // Each step widens the gap by 40, from 200 to 400 after five steps; these moves carry
            // two pointers, so the touch handler leaves them to the scale listener.
            plan.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, new float[][]{{150 - 20 * step, 100}, {350 + 20 * step, 100}}));
        }
        assertTrue(plan.zoom > 1.5f);

        plan.draw(new Canvas(frame));
        float x = planScreen.offsetX;
        float y = planScreen.offsetY;
        // The plan screen's Save copies the offset into the edited record and into the detail's
        // touch point, then returns to the detail.
        planScreen.getView().findViewById(R.id.saveButton).performClick();
        idle();
        assertEquals(x, detail.touchX, 0f);
        // Saving from the detail takes the album branch: width 100 and height 300 * 100 / 400 =
        // 75, so the row shows dims 100.0 x 75.0.
        detail.saveButton.performClick();
        idle();
        assertEquals(String.format("x,y: %.1f x %.1f (dims 100.0 x 75.0)", x, y), row(activity, 0, R.id.list_apXY));
        assertEquals(75f, MainActivity.apRecords.get(0).floorHeight, 0f);
    }
}
