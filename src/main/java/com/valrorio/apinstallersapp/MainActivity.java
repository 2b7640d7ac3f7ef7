/*
 * Runs the main screen of an AP installation log. The session's AP records live in static lists,
 * are shown through RecordAdapter in a ListView, and are edited one at a time in a DetailFragment.
 * Each set is persisted as a csv, a whitelist text file and JPEG images in the external storage
 * root, all named prefix + "_#_" + suffix. The static fields are the state the listener classes
 * and the detail and server task classes read and write, so most of the flow runs through them
 * rather than through arguments. onCreate wires the views and builds filePrefix; onStart loads
 * settings, asks for permissions, starts discovery and redraws the list; onStop saves settings and
 * writes the files.
 */
package com.valrorio.apinstallersapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.fensavan.ApRecord;
import app.fensavan.DetailFragment;
import app.fensavan.FensavanDiscoveryTask;
import app.fensavan.FensavanSession;
import app.fensavan.FloorPlan;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class MainActivity extends FragmentActivity {

	public static final String TAG = "MainActivity";

	/**
	 * MainClickListener and RetrieveClickListener tell the buttons apart by comparing the clicked
	 * view with these fields, so they must hold the very views found in onCreate.
	 */
	public Button addNewApButton, manageFilesButton, settingsButton, emailButton, aboutButton;
	public static String baseFileName;
	/**
	 * Floors found by server discovery. While it is null or empty, startFensavanDiscovery may
	 * launch a discovery; SettingsOkListener clears it so a fresh discovery can run.
	 */
	public static ArrayList<FloorPlan> fensavanApList;

	/**
	 * Wraps recordList, not apRecords; redrawListView clears it and re-adds each apRecords entry,
	 * so the list shows apRecords only as of the last redraw.
	 */
	public static RecordAdapter recordAdapter;
	/**
	 * Rows of the AP MAC csv, each a line split on commas; loadApMacFile replaces this list for
	 * each matching file rather than appending to it.
	 */
	public static ArrayList<String[]> apMacRecords = new ArrayList<>();

	// ************* start static vars for location lookup

	public static Geocoder geocoder;
	/**
	 * Set in onCreate; startFensavanDiscovery reads the network provider's last known fix from it.
	 */
	public static LocationManager locationManager;
	public static Location lastLocation;
	/**
	 * Held statically so the static showDetailFragment can run its transaction; it is null until
	 * onCreate has run.
	 */
	public static FragmentManager fragmentManager;
	public static DetailFragment detailFragment;
	public static ListView apListView;
	/**
	 * The activity itself, set in onCreate. The dialog builders in the listener classes use it as
	 * their context, and the permission checks use it too, so all of them need onCreate to have
	 * run first.
	 */
	public static Context appContext;
	/**
	 * onStart checks each entry and, if any is missing, requests the whole array in one call.
	 */
	public static String[] requiredPermissions = {android.Manifest.permission.ACCESS_COARSE_LOCATION,
			android.Manifest.permission.ACCESS_FINE_LOCATION,
			android.Manifest.permission.READ_EXTERNAL_STORAGE,
			android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
			android.Manifest.permission.INTERNET,
			android.Manifest.permission.CAMERA};
	/**
	 * The request code used by both permission request paths in onStart.
	 */
	public static int permissionRequestCode = 0;
	public static String permissionRationale = "The app needs some permissions to operate.  It is not as scary as Android tells you - we just use GPS to get location, Internet for FensaVan access, read-write storage for files and Camera.";

	public static StringBuilder logBuilder = new StringBuilder();

	/**
	 * Default report recipient until loadSettings reads the "emailAddress" key; emailRecords puts
	 * it in EXTRA_EMAIL.
	 */
	public static String reportEmailAddress = "me@my_email.com";
	/**
	 * Time the session began; filePrefix is formatted from it, and ClearRecordsListener resets it
	 * to start a new file set.
	 */
	public static java.util.Date sessionStart = new java.util.Date();

	// ************** start static vars to log a list of APs naming them when on site

	public static int selectedApIndex = -1;
	public static FloorPlan selectedAp = null;

	/**
	 * One instance serves the add, settings, email and about buttons. The confirm and edit
	 * listeners call its onClick with the settings button to reopen the settings list.
	 */
	public View.OnClickListener mainClickListener = new MainClickListener(this);

	/**
	 * The tapped position is stored before the detail screen opens. Row positions match apRecords
	 * indices because redrawListView adds the records in list order.
	 */
	public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() { // user selected an AP to update
		@Override
		public void onItemClick(AdapterView<?> parent, View clickedView, int position, long id) {
			Log.i(TAG, "clicked listview "
					+"view "+clickedView
					+"  position "+position
					+"  id "+id);
			selectedListPosition = position;
			showDetailFragment();
		}
	};

	public View.OnClickListener retrieveClickListener = new RetrieveClickListener(this);

	/**
	 * An empty string means no stored trusted host; it is loaded and saved under the "trustedCert"
	 * preference key.
	 */
	public static String trustedCert = "";

	public static String fensavanHostAddress = "";
	/**
	 * The user id and password defaults apply only while nothing is saved under "userid" or
	 * "password".
	 */
	public static String fensavanUserId = "demo";
	public static String fensavanPassword = "demo";

	/**
	 * While this is false and fensavanApList is empty, every startFensavanDiscovery call launches
	 * another FensavanDiscoveryTask. Set when one starts; Settings OK and the certificate dialog's
	 * OK clear it to discover again.
	 */
	public static boolean discoveryDone = false;

	/**
	 * The one session handed to each FensavanDiscoveryTask; SettingsOkListener rebuilds its HTTP
	 * clients after the settings change.
	 */
	public static FensavanSession fensavanClient = new FensavanSession();
	/**
	 * Toggled from the settings dialog and kept under the "updateFensavan" preference key; the
	 * settings list shows it as "enabled" or "disabled".
	 */
	public static boolean updateFensavanEnabled = false;

	// State shared with the detail, floor plan and server task classes.
	public static boolean fensavanTaskRunning = false;
	public static boolean floorplanLoading = false;
	public static boolean showPlans = false;
	public static boolean skipFloorplanDownload = false;
	public static Bitmap floorplanBitmap = null;
	public static String[] statusLines;
	public int openDocumentRequestCode = 43;
	/**
	 * MAC address to the server's AP id, for the site last read by FensavanGetApTask.
	 */
	public static HashMap<String, String> apIdsByMac = new HashMap<>();
	public static FloorPlan currentFloor = null;
	/**
	 * Index into fensavanApList of the picked floor; -2 for an album image, -1 for none.
	 */
	public static int currentFloorIndex = -1;

	/**
	 * The live records of the session and the list that emailRecords writes and onStop saves.
	 * emailRecords names image files by list index, while loadSavedRecords finds them by the
	 * number in the csv's first column, so a reloaded set finds its images only where the two
	 * agree. MainClickListener gives each new record its index as its id.
	 */
	public static ArrayList<ApRecord> apRecords = new ArrayList<ApRecord>();
	/**
	 * Backing list of recordAdapter; in this class it is filled only through recordAdapter in
	 * redrawListView.
	 */
	public static ArrayList<ApRecord> recordList = new ArrayList<ApRecord>();

	/**
	 * Position of the record opened in the detail screen; -1 before any pick. MainClickListener
	 * sets it to the last index for a new record.
	 */
	public static int selectedListPosition = -1;


	// ************* start static vars for location lookup

	public static HashMap<String,String> resultCache = new HashMap<>();
	/**
	 * Address text built by addressLookupTask as each address line followed by a space. It keeps
	 * its last value when a lookup fails or returns null.
	 */
	public static String lookedUpAddress = "";
	/**
	 * Set by startFensavanDiscovery from the network provider; stays 0.0 until a fix is known.
	 */
	public static double latitude = 0.;
	public static double longitude = 0.;

	/**
	 * Name stem of every file emailRecords writes. It is replaced in onCreate, by
	 * loadSavedRecords, by a rename, and when the records are cleared.
	 */
	public String filePrefix = "un_initialized";

	/**
	 * Reverse-geocodes the last position stored by startFensavanDiscovery. It runs off the main
	 * thread through AsyncTask.execute, so it must not touch views.
	 */
	public static Runnable addressLookupTask = new Runnable() {

		@Override
		public void run() {
			// Read once into locals, so the geocoder call works on fixed values while the statics
			// may change on the main thread.
			double lookupLatitude = latitude;
			double lookupLongitude = longitude;

			StringBuilder lookupResult = new StringBuilder("");

			try {
				// Asks for at most one address. An empty list makes get(0) throw, and that
				// exception, like any geocoder failure, lands in the catch and leaves
				// lookedUpAddress as it was.
				List<Address> addresses = geocoder.getFromLocation(lookupLatitude, lookupLongitude, 1);
				if (addresses != null) {
					Address address = addresses.get(0);
					// The bound is inclusive because getMaxAddressLineIndex is the last index, not
					// a count; it is -1 for an address with no lines, and then nothing is
					// appended. Two lines give "line0 line1 ".
					for (int index = 0; index <= address.getMaxAddressLineIndex(); index++) {
						lookupResult.append(address.getAddressLine(index) + " ");
						// Updated inside the loop, so after each step it holds the text built so
						// far.
						lookedUpAddress = lookupResult.toString();
					}
				}
				else Log.w(TAG, "lookup address list null ");
			} catch (Exception lookupException) {
				Log.e(TAG, "Exception in lookup address "+lookupException);
			}
			return;
		}
	};

	/**
	 * Static entry point, so SettingsOkListener can save through the activity instance it holds.
	 */
	public static void saveSettingsFor(MainActivity mainActivity) {
		mainActivity.saveSettings();
	}

	/**
	 * Rebuilds the adapter from apRecords in list order, so row positions equal apRecords indices.
	 * Both branches then call startFensavanDiscovery, so a redraw can launch a discovery and queue
	 * an address lookup.
	 */
	public static void redrawListView() { // draw apRecords to the list view

		if (apRecords == null) {
			selectedListPosition = 0;
			showDetailFragment();
		} else {
			Log.v(TAG, "redrawListView with "+apRecords.size());
			// clear and add work on recordList, the adapter's backing list, and each change
			// notifies the ListView.
			recordAdapter.clear();
			Log.v(TAG, "redraw list view with ap record list "+apRecords.size());
			for (int i=0; i<apRecords.size(); i++) {
				recordAdapter.add(apRecords.get(i));
				Log.v(TAG, "redrawListView added record "+i+"  "+apRecords.get(i).toString());
			}
			Log.v(TAG, "redrawListView now "+apRecords.size()+"  adapter "+recordAdapter.records.size());
		}
		startFensavanDiscovery();
	}

	/**
	 * Ends the detail screen's selection after a save or delete: the position moves past the
	 * list, so the closing fragment writes nothing back, and the list shows the change.
	 */
	public static void clearCurrentSelection() {
		selectedListPosition = apRecords.size();
		redrawListView();
	}

	/**
	 * Does nothing without coarse location permission. With it, the method refreshes latitude and
	 * longitude from the network provider's last fix when one exists. It launches
	 * FensavanDiscoveryTask only while no floors are known and discoveryDone is false, then queues
	 * an address lookup.
	 */
	public static void startFensavanDiscovery() {

		Log.i(TAG, "startFensavanDiscovery");

		if (ContextCompat.checkSelfPermission(appContext, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			// When the provider has no fix, latitude and longitude keep their earlier values, 0.0
			// at start.
			if (locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) != null) {
				lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				latitude = lastLocation.getLatitude();
				longitude = lastLocation.getLongitude();
				Log.v(TAG, "0 new lat long " + latitude + "  " + longitude);
			}

			if ((fensavanApList==null || fensavanApList.size()==0) && !discoveryDone) {
				discoveryDone = true;
				// THREAD_POOL_EXECUTOR lets discovery run alongside other AsyncTasks rather than
				// waiting behind them in the serial queue.
				new FensavanDiscoveryTask(fensavanClient).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
			}
			// AsyncTask.execute(Runnable) uses the serial executor, so queued address lookups run
			// one after another.
			AsyncTask.execute(addressLookupTask);
		}
	}


	/**
	 * Creates a new DetailFragment on every call and places it in android.R.id.content through
	 * fragmentManager.
	 */
	public static void showDetailFragment() {
		Log.i(TAG, "startDetailFragment");
		FragmentTransaction transaction;
		detailFragment = new DetailFragment();
		transaction = fragmentManager.beginTransaction();
		// add rather than replace puts the fragment over the activity content. addToBackStack lets
		// Back remove it, and each call stacks one more fragment.
		transaction.add(android.R.id.content, detailFragment, null);
		transaction.addToBackStack((String) null);
		transaction.commit();
	}


	/**
	 * Deletes every file in the storage root saved under this prefix, that is named prefix + "_#_",
	 * so another set whose name contains it stays. If listFiles fails, the exception is caught and
	 * logged.
	 */
	public void deleteStorageFiles(String baseNameFile) {
		String searchName = baseNameFile;

		try {
			File externalStorage = Environment.getExternalStorageDirectory();
			File[] fileList = new File(externalStorage, "").listFiles();
			// For example, prefix "site" deletes "site_#_log_file_.csv" and
			// "site_#_0_floorplan_.jpg", but not "site2_#_log_file_.csv".
			int fileListLength = fileList.length;
			int deleteCount = 0;
			for (int discoveryIndex = 0; discoveryIndex < fileListLength; ++discoveryIndex) {

				if (fileList[discoveryIndex].getName().startsWith(searchName + "_#_")) {
					fileList[discoveryIndex].delete();
					deleteCount++;
				}
			}
			Log.v(TAG, "delete file count "+deleteCount+"  "+baseNameFile);
		} catch (Exception deleteFileException) {
			Log.e(TAG,"Exception deleting file in storage "+deleteFileException);
		}
		return;
	}


	/**
	 * Reads each file in Downloads whose name contains fileName, not only an exact match. Each
	 * match starts a new apMacRecords, so with several matches the last one in listFiles order is
	 * what remains.
	 */
	public void loadApMacFile(String fileName) {
		Log.d(TAG, "loadApMacFile "+fileName);

		File [] mDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).listFiles();

		Log.v(TAG,"loadApMacFile found "+mDirectory.length+"  "+fileName);

		for (int index = 0; index<mDirectory.length; index++) {

			if (mDirectory[index].getName().contains(fileName)) {
				Log.v(TAG, "loadApMacFile found the file "+mDirectory[index].getName()+"  length "+mDirectory[index].length());
				apMacRecords = new ArrayList<>();
				try {
					BufferedReader csvStream = new BufferedReader(new FileReader(mDirectory[index]));
					String line = "";
					while ((line = csvStream.readLine()) != null) {
						Log.v(TAG, "loadApMacFile reading csv file line " + line);
						try {
							// Each line becomes one String array. An empty line gives a single
							// empty string, so attributes[0] exists for every line read.
							String[] attributes = line.split(",");
							Log.v(TAG, "loadApMacFile in csv file at record " + attributes[0] + "  length " + attributes.length);
							apMacRecords.add(attributes);
						} catch (Exception lookupException) {
							Log.e(TAG, "loadApMacFile Exception reading line " + lookupException);
						}
					}
					csvStream.close();
				} catch (Exception logFileException) {
					Log.e(TAG, "loadApMacFile Exception reading log_.csv file "+logFileException);
				}
			}
		}
		Log.v(TAG, "loadApMacFile added "+apMacRecords.size()+" APs");

	}


	/**
	 * Rebuilds apRecords from one saved set: the csv whose name starts with the prefix and
	 * "log_file_.csv", plus the floor plan and photos matched by record id. A line that fails to
	 * parse is logged and skipped; the others still load. filePrefix is adopted, so later saves
	 * overwrite this set.
	 */
	public void loadSavedRecords(String prefix) {
		Log.d(TAG, "loadFileFromExtStorage "+prefix);

		// The old records are dropped before any file is read, so an unmatched prefix leaves
		// apRecords empty; recordAdapter still shows the old rows until redrawListView runs.
		apRecords = new ArrayList<>();
		// Adopted at once, so a later emailRecords or onStop writes over this set's files.
		filePrefix = prefix;

		File mDirectory;
		mDirectory = Environment.getExternalStorageDirectory();
		File [] mDrive = new File(mDirectory,"").listFiles();
		Log.v(TAG,"loadFileFromExtStorage found "+mDrive.length+" files with "+prefix);

		for (int fileCount = 0; fileCount<mDrive.length; fileCount++) {
			Log.v(TAG, "loadFileFromExtStorage full file list " + mDrive[fileCount].getName() + "  length " + mDrive[fileCount].length());
			// prefix + "_#_", so the prefix "site" does not match "site2_#_log_file_.csv".
			if (mDrive[fileCount].getName().startsWith(prefix + "_#_")) { // found a record - re-create image sets
				if (mDrive[fileCount].getName().contains("log_file_.csv")) {
					// found the csv with the record params - read them and find the matching floor plan and photo files on the drive
					Log.v(TAG, "loadFileFromExtStorage found the csv file " + mDrive[fileCount].getName() + "  length " + mDrive[fileCount].length());
					try {
						BufferedReader csvStream = new BufferedReader(new FileReader(mDrive[fileCount]));
						String line = "";
						while ((line = csvStream.readLine()) != null) {
							Log.v(TAG, "loadFileFromExtStorage reading csv file line " + line);
							try {
								String[] attributes_0 = line.split(",");
								// The header line starts with "recordId" and is skipped here. Any
								// other non-numeric first column makes parseInt throw, and the
								// catch drops that line.
								if (attributes_0[0].contains("recordId")) continue; // already read the title line
								// This number forms the image file names searched below;
								// emailRecords used the list index for them.
								int existingFileCount = Integer.parseInt(attributes_0[0]) ; // get the name code
								Log.v(TAG, "loadFileFromExtStorage in csv file at record " + attributes_0[0] + "  length " + attributes_0.length);
								ArrayList<Bitmap> photoList = new ArrayList<>();
								Bitmap floorView = null;

								for (int recordCount = 0; recordCount<mDrive.length; recordCount++) {
									// Every matching file overwrites floorView, so if more than
									// one matches, the last in listFiles order is kept.
									if (mDrive[recordCount].getName().startsWith(prefix+"_#_"+ existingFileCount+ "_floorplan_.jpg")) { //found floor view
										Log.v(TAG, "loadFileFromExtStorage floorplan " + mDrive[recordCount] + "  length " + mDrive[recordCount].length());
										floorView = BitmapFactory.decodeFile(mDrive[recordCount].getAbsolutePath());

									}
								}
								if (floorView != null) {
									// Column 6, "floorView size" in the header, is compared with
									// the decoded bitmap's byte count; a mismatch is only logged,
									// and the record still loads.
									if (Integer.parseInt(attributes_0[6]) == floorView.getByteCount() ) Log.v(TAG, "loadFileFromExtStorage got the floorplan "+attributes_0[0]+ " with size "+floorView.getByteCount());
									else Log.w(TAG, "loadFileFromExtStorage wrong floorplan size, should have "+Integer.parseInt(attributes_0[6]) + " but got "+floorView.getByteCount());
								} else Log.e(TAG, "loadFileFromoExtStorage, floorplan was null");

								for (int recordCount = 0; recordCount<mDrive.length; recordCount++) {
									// Photos are added in listFiles order, which the platform does
									// not sort. The "_" after the number keeps record 1 from taking
									// record 10's photos.
									if (mDrive[recordCount].getName().startsWith(prefix +"_#_"+ existingFileCount + "_")
											&& mDrive[recordCount].getName().contains("photo_.jpg")) { //found named photo
										Bitmap photoViewElement = BitmapFactory.decodeFile(mDrive[recordCount].getAbsolutePath());
										photoList.add(photoViewElement);
									}
								}
								// Column 5, "photoList size", is checked the same way; only a log
								// line depends on it.
								if (Integer.parseInt(attributes_0[5]) == photoList.size()) Log.v(TAG, "loadFileFromExtStorage got all photos "+attributes_0[0] + "  " + photoList.size());
								else Log.w(TAG, "loadFileFromExtStorage missing photos, should have "+Integer.parseInt(attributes_0[5])+" but got "+photoList.size());

								// Columns 9 to 11 are campus, building and floor, in the header's
								// order.
								FloorPlan Xxx_floorplan = new FloorPlan(attributes_0[9], attributes_0[10], attributes_0[11]);
								// older files may lack the street address and switch port columns
								if (attributes_0.length < 18) {
									attributes_0 = Arrays.copyOf(attributes_0, 18);
									attributes_0[17] = " ";
								}
								// The two pads run separately. A 17-column line grows to 19, with
								// " " in 17 and 18; an 18-column line gets only column 18 added.
								if (attributes_0.length < 19) {
									attributes_0 = Arrays.copyOf(attributes_0, 19);
									attributes_0[18] = " ";
								}
								// Maps columns 0 to 18 onto the constructor; the literals "" and
								// -1 take no column. A parse failure in columns 7, 8 or 12 to 15
								// throws and drops only this line.
								ApRecord this_record_0 = new ApRecord(Integer.parseInt(attributes_0[0]), attributes_0[1], attributes_0[2], attributes_0[3], attributes_0[4], photoList, floorView, Xxx_floorplan, Double.parseDouble(attributes_0[7]), Double.parseDouble(attributes_0[8]), "", -1, Float.parseFloat(attributes_0[12]),Float.parseFloat(attributes_0[13]),Float.parseFloat(attributes_0[14]),Float.parseFloat(attributes_0[15]), attributes_0[16], attributes_0[17], attributes_0[18]);
								apRecords.add(this_record_0);
								Log.v(TAG, "loadFileFromExtStorage success with AP "+existingFileCount + "  "+this_record_0.toString());
							} catch (Exception lookupException) {
								Log.e(TAG, "loadFileFromExtStorage Exception reading line in log_.csv " + lookupException);
							} finally {
								// Runs for skipped lines too, so the count logged is the running
								// total after each line.
								Log.v(TAG, "loadFileFromExtStorage added "+apRecords.size()+" APs");
							}
						}
						csvStream.close();
					} catch (Exception logFileException) {
						Log.e(TAG, "loadFileFromExtStorage Exception reading log_.csv file "+logFileException);
					}

				} // only look at csv file
			} // only process files that start with the file name prefix
		} // continue to next file in directory
	}


	/**
	 * list the names of all files in the download directory
	 */
	public final String[] discoverDownloadFiles() {
		Log.i(TAG, "discoverDownloadFiles");
		ArrayList<String> fileNames = new ArrayList<>();

		try {
			File[] fileList = new File( Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "").listFiles();
			int fileListLength = fileList.length;
			Log.v(TAG, "discoverDownloadFiles list length "+fileListLength);

			for (int discoveryIndex = 0; discoveryIndex < fileListLength; ++discoveryIndex) {
				fileNames.add(fileList[discoveryIndex].getName());
			}
		} catch (Exception discoveryFileException) {
			Log.e(TAG,"Exception discoverOldFiles in storage "+discoveryFileException);
		}
		// On failure the names gathered so far are returned, possibly none; an empty array gives a
		// dialog with only its title.
		return fileNames.toArray(new String[fileNames.size()]);

	}


	/**
	 * find unique log file names - use to name files sets for recall
	 */
	public final String[] discoverOldFiles() {
		Log.i(TAG, "discoverOldFiles");
		ArrayList<String> fileNames = new ArrayList<>();

		try {
			File externalStorage = Environment.getExternalStorageDirectory();
			File[] fileList = new File(externalStorage, "").listFiles();
			int fileListLength = fileList.length;
			Log.v(TAG, "discoverOldFiles list length "+fileListLength);

			for (int discoveryIndex = 0; discoveryIndex < fileListLength; ++discoveryIndex) {
				Log.v(TAG, "discoverOldFiles name "+fileList[discoveryIndex].getName());

				if (fileList[discoveryIndex].getName().contains("_#_")) {
					// The prefix is all text before the first "_#_"; "site_#_0_1_photo_.jpg" gives
					// "site".
					String fileName = fileList[discoveryIndex].getName().substring(0, fileList[discoveryIndex].getName().indexOf("_#_"));
					boolean isOldFile = false;
					// Linear duplicate check. Each prefix appears once, in the order it is first
					// met in listFiles order.
					for (int listIndex = 0; listIndex < fileNames.size(); listIndex++) {
						if (fileNames.get(listIndex).equals(fileName)) isOldFile = true;
					}
					if (!isOldFile) {
						fileNames.add(fileName);
						Log.d(TAG, "discoverOldFiles added this "
								+ discoveryIndex + "  " + fileName
								+ "    " + fileList[discoveryIndex] + "  "+ getFileLength(fileList[discoveryIndex].getName()));
					}
				}
			}
		} catch (Exception discoveryFileException) {
			Log.e(TAG,"Exception discoverOldFiles in storage "+discoveryFileException);
		}
		return fileNames.toArray(new String[fileNames.size()]);
	}


	/**
	 * Every key falls back to the current static value, so a missing key keeps the default or an
	 * earlier edit.
	 */
	public final void loadSettings() {

		SharedPreferences savedValues = getPreferences(MODE_PRIVATE);
		fensavanHostAddress = savedValues.getString("hostAddress", fensavanHostAddress);
		if (fensavanHostAddress.contains("http://"))
			fensavanHostAddress = fensavanHostAddress.replace("http://", "https://");
		if (!fensavanHostAddress.contains("https://")) fensavanHostAddress = "https://"+fensavanHostAddress;
		fensavanUserId = savedValues.getString("userid", fensavanUserId);
		fensavanPassword = savedValues.getString("password", fensavanPassword);
		reportEmailAddress = savedValues.getString("emailAddress", reportEmailAddress);
		updateFensavanEnabled = savedValues.getBoolean("updateFensavan", updateFensavanEnabled);
		trustedCert = savedValues.getString("trustedCert", trustedCert);
	}

	/**
	 * Writes the same six keys loadSettings reads.
	 */
	public final void saveSettings() {

		SharedPreferences savedValues = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor editor = savedValues.edit();

		editor.putString("hostAddress", fensavanHostAddress);
		editor.putString("userid", fensavanUserId);
		editor.putString("password", fensavanPassword);
		editor.putString("emailAddress", reportEmailAddress);
		editor.putBoolean("updateFensavan", updateFensavanEnabled);
		editor.putString("trustedCert", trustedCert);

		// commit writes synchronously, so the values are stored before this returns.
		editor.commit();
	}


	/**
	 * An inner class, so each adapter holds its activity. records is the same list given to super,
	 * so adds and clears made through the adapter show in it.
	 */
	public class RecordAdapter extends ArrayAdapter<ApRecord> {

		public final Context context;
		public ArrayList<ApRecord> records;

		public RecordAdapter(Context _context, ArrayList<ApRecord> _values) {
			super(_context, R.layout.record_list_item, _values);
			context = _context;
			records = _values;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.record_list_item, parent, false);

			TextView listIndex = (TextView) convertView.findViewById(R.id.list_index);
			// Shows the row position, not the record id.
			listIndex.setText("Record "+position +" : "+records.get(position).recordName);

			TextView listSerNumNumber = (TextView) convertView.findViewById(R.id.list_apSerNum);
			listSerNumNumber.setText("Ser Num: "+records.get(position).recordSerNum);
			TextView listMac = (TextView) convertView.findViewById(R.id.list_apMac);
			listMac.setText("MAC: "+records.get(position).recordMac);
			TextView listName = (TextView) convertView.findViewById(R.id.list_apAddress);
			String printAddress = records.get(position).streetAddress;
			// Addresses longer than 24 characters are cut to their first 24.
			if (printAddress.length()>24) printAddress = printAddress.substring(0,24);
			listName.setText("Address: "+printAddress);
			TextView listXY = (TextView) convertView.findViewById(R.id.list_apXY);
			// Stays "0" when the record has no FloorPlan. Otherwise the value has one decimal, so
			// 12.345 becomes "12.3". String.format uses the default locale, so some locales print
			// "12,3".
			String floorVert = "0";
			String floorHoriz = "0";
			if (records.get(position).floor != null) {
				floorVert = String.format("%.1f", records.get(position).floor.floorWidth);
				floorHoriz = String.format("%.1f", records.get(position).floor.floorHeight);
			}
			listXY.setText("x,y: "+String.format("%.1f", records.get(position).touchPointX)+" x " + String.format("%.1f", records.get(position).touchPointY)+" (dims " + floorVert+" x "+floorHoriz+")");
			TextView listNotes = (TextView) convertView.findViewById(R.id.list_apNotes);
			listNotes.setText("Notes: "+records.get(position).model);
			TextView listSwitch = (TextView) convertView.findViewById(R.id.list_switchPort);
			listSwitch.setText("SwitchPort: "+records.get(position).switchPort);

			ImageView listFloor = (ImageView) convertView.findViewById(R.id.list_floor);
			// A null floorView leaves the image view empty.
			listFloor.setImageBitmap(records.get(position).floorView);

			// At most three photos are shown; any after the third are not.
			if (records.get(position).photos != null && records.get(position).photos.size()>0)  {
				ImageView listPhoto0 = (ImageView) convertView.findViewById(R.id.list_photo0);
				listPhoto0.setImageBitmap(records.get(position).photos.get(0));
			}
			if (records.get(position).photos.size()>1) {
				ImageView listPhoto1 = (ImageView) convertView.findViewById(R.id.list_photo1);
				listPhoto1.setImageBitmap(records.get(position).photos.get(1));
			}
			if (records.get(position).photos.size()>2) {
				ImageView listPhoto2 = (ImageView) convertView.findViewById(R.id.list_photo2);
				listPhoto2.setImageBitmap(records.get(position).photos.get(2));
			}

			return convertView;
		}
	} //// END record array adapter


	/**
	 * Builds on appContext, the activity, and skips show while the activity is finishing, so no
	 * dialog is attached to a closing window.
	 */
	public void showAboutDialog() {
		AlertDialog.Builder aboutDialog = new AlertDialog.Builder(appContext);
		aboutDialog.setTitle("About the AP Installer app");
		// The text goes in as the only list item rather than as a message; tapping it or OK just
		// dismisses the dialog.
		CharSequence[] aboutContents = {aboutText};
		aboutDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		aboutDialog.setItems(aboutContents, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		if (!isFinishing()) aboutDialog.show();
	}

	public String aboutText =  "Privacy statement"
			+"\n\nTerms of Service\nThis app is to assist with Wi-Fi Access Point installation."
			+"\n\nPrivacy Policy"
			+"\n\nThis app is not an official product of Northwind, a Sample Holdings Group (SHG) company."
			+"\n\nHowever, it is written, published and supported by an employee of Northwind as a part-time hobby, hence the SHG privacy statement found here https://www.shg.example/privacy-statement.html generally applies.  Nonetheless, as the note below explains, no information is collected from the app by the author, nor by SHG, nor any third party.  The app does not use Google's, or any other organization's advertising network."
			+"\n\nTHIS APP DOES NOT SEND ANY INFORMATION, PERSONAL OR OTHERWISE, TO SHG, THE AUTHOR OR ANYONE NOT EXPLICITLY ADDRESSED BY THE USER"
			+"\n\nThe app collects Wi-Fi diagnostic information and displays it on the screen.  Information can leave the device in only one way:"
			+"\ni.  Email.  The ‘email’ button launches the device’s email app(s) and provides a pre-populated email.  The user is able to address this email to any desired address."
			+"\n\nOpen Source & Third-Party Software"
			+"\n\nThis app contains no open-source or third-party software packages.\n\n"
			;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		apListView = (ListView) findViewById(R.id.listView01);
		apListView.setOnItemClickListener(itemClickListener);


		addNewApButton = (Button) findViewById(R.id.addNewApButton);
		addNewApButton.setOnClickListener(mainClickListener);
		manageFilesButton = (Button) findViewById(R.id.manageFilesButton);
		manageFilesButton.setOnClickListener(retrieveClickListener);

		settingsButton = (Button) findViewById(R.id.settingsButton);
		settingsButton.setOnClickListener(mainClickListener);
		emailButton = (Button) findViewById(R.id.emailButton);
		emailButton.setOnClickListener(mainClickListener);
		aboutButton = (Button) findViewById(R.id.aboutButton);
		aboutButton.setOnClickListener(mainClickListener);

		// fragmentManager and appContext must be set here, before onStart, because the static
		// redrawListView, showDetailFragment and startFensavanDiscovery use them.
		fragmentManager = getSupportFragmentManager();

		appContext = this;

		// recordList is still empty here; onStart's redrawListView fills it from apRecords.
		recordAdapter = new RecordAdapter(appContext, recordList);
		apListView.setAdapter(recordAdapter);

		// ********************* init location listening stuff:

		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		// Locale.ENGLISH asks the geocoder for English address text whatever the device locale.
		geocoder = new Geocoder(appContext, Locale.ENGLISH);

		// Built from the static sessionStart as "AP Installer_" plus yyyy_MMdd_HHmmss.
		// ClearRecordsListener builds it the same way from the new sessionStart.
		filePrefix = "AP Installer"+"_"+
				new SimpleDateFormat("yyyy_MMdd_HHmmss", Locale.US).format(sessionStart);
	}


	@Override
	public void onStart() {
		super.onStart();
		Log.i(TAG, "onStart");

		// Settings load first, so the https rule and the saved credentials are in place before
		// discovery starts below.
		loadSettings();

		boolean goodToGo = true, shouldShowRationale = false;
		// Checks every entry without stopping at the first missing one, so shouldShowRationale is
		// true if any missing permission needs an explanation.
		for (int index = 0; index < requiredPermissions.length; index++) {
			if (ContextCompat.checkSelfPermission(appContext, requiredPermissions[index]) != PackageManager.PERMISSION_GRANTED) {
				if (shouldShowRequestPermissionRationale(requiredPermissions[index])) {
					Log.d(TAG, "1A checking permission, need permission and showRationale true " + index + "  " + requiredPermissions[index]);
					shouldShowRationale = true;
				}
				else {
					Log.d(TAG, "1B checking permission, need permission but showRationale false " + index + "  " + requiredPermissions[index]);
				}
				goodToGo = false;
			}
		}

		if (!goodToGo) {
			Log.d(TAG, "5A checking permission goodToGo false ");
			// The rationale dialog only requests on its yes button; cancelling it asks for nothing
			// until the next onStart.
			if (shouldShowRationale) {
				Log.d(TAG, "6A checking permission goodToGo false and should showRationale true ");
				AlertDialog.Builder permissionRationaleAlert = new AlertDialog.Builder(appContext);
				permissionRationaleAlert.setCancelable(true);
				permissionRationaleAlert.setTitle("Privacy and Permissions for Northwind Utilities");
				permissionRationaleAlert.setMessage(permissionRationale);
				permissionRationaleAlert.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// request code check of the base activity before asking
						MainActivity.this.validateRequestPermissionsRequestCode(permissionRequestCode);
						MainActivity.this.requestPermissions(requiredPermissions, permissionRequestCode);
					}
				});
				AlertDialog alert = permissionRationaleAlert.create();
				alert.show();
			} else {
				Log.d(TAG, "6B checking permission goodToGo false and should showRationale false ");
				// request code check of the base activity before asking
				validateRequestPermissionsRequestCode(permissionRequestCode);
				requestPermissions(requiredPermissions, permissionRequestCode);
			}
		} else {
			Log.d(TAG, "5B checking permission goodToGo true ");
		}


		// **************

		FensavanSession.loggedIn = false;
		// requestPermissions returns at once, so this runs with the current grants; on a first run
		// the location branch is skipped. redrawListView below calls startFensavanDiscovery again,
		// and the discoveryDone guard limits the repeat.
		startFensavanDiscovery();

		redrawListView();

	}

	@Override
	public void onStop() {
		super.onStop();
		Log.i(TAG, "onStop");

		// Settings and files are written on every stop, so leaving the screen keeps the current
		// set on disk under filePrefix.
		saveSettings();
		if (apRecords!=null) emailRecords(apRecords, false); // writes the files without sending an email
		return;
	}


	/**
	 *  Save current record(s) in csv text file, floor image file and all sub images on the sdcard
	 *  and, when composeEmail is set, email these files.
	 */
	public void emailRecords(ArrayList<ApRecord> recordArray, boolean composeEmail) {

		// Attachments are added only for files with nonzero length after writing, in this order:
		// csv, whitelist, then for each record its floor plan followed by its photos.
		ArrayList<Uri> uriAttachments = new ArrayList<>();
		StringBuilder debugLog = new StringBuilder("");

		try {

			String apNameForFile = "";
			if (selectedApIndex>=0) { // this is set whenever an AP name/MAC record is retrieved
				apNameForFile = fensavanApList.get(selectedApIndex).floorId+"_"+fensavanApList.get(selectedApIndex).buildingName+"_"+fensavanApList.get(selectedApIndex).floorName;
			}

			Log.w(TAG, "emailApRecordList "+recordArray.size());

			StringBuilder csvFileBuilder = new StringBuilder("");
			for (int index=0; index<recordArray.size(); index++) {
				if (index==0) {
					// The column order must match toCsvRow and the indices loadSavedRecords reads
					// (0 to 18). With an empty list no header is written, the csv stays empty, and
					// it is not attached.
					csvFileBuilder.append("recordId, recordName, recordMac, recordSerNum, notes, photoList size, floorView size, latitude, longitude, campus, building, floor, touchPointX, touchPointY, floor width, floor height, floor dimensions units, streetAddress, switchPort" + "\n");
				}
				csvFileBuilder.append(recordArray.get(index).toCsvRow());

			}
			// write the csv log file
			String mFileName = filePrefix+"_#_"+"log_file_.csv";
			// With prefix "site" the files are site_#_log_file_.csv, site_#_whitelist_file_.txt,
			// site_#_0_floorplan_.jpg and site_#_0_1_photo_.jpg for record 0's second photo.
			File toFile = new File(Environment.getExternalStorageDirectory()+"", mFileName);
			toFile.setReadable(true);
			writeTextFile(csvFileBuilder.toString(), toFile);

			// getFileLength finds the file by name in the storage root. A failed or empty write
			// reads as 0, and the file is not attached.
			if (getFileLength(mFileName)==0) { // was truncated or had problems
				Log.e(TAG, "check on logFile empty Bytes"+getFileLength(mFileName));
			} else {
				File logFile = toFile;
				// The authority must match the FileProvider declared for the app, or getUriForFile
				// throws, and the outer catch then skips every write after this one.
				uriAttachments.add(FileProvider.getUriForFile(MainActivity.appContext, "com.valrorio.apinstallersapp.fileprovider", logFile));
				debugLog.append(mFileName+" file size "+getFileLength(mFileName));
				Log.d(TAG, "adding email csv file attachment " + mFileName + "  length Bytes " + getFileLength(mFileName) + "   absolute path " + toFile.getAbsolutePath()+"  "+uriAttachments.get(0));
			}

			String mWhiteFile = filePrefix+"_#_"+"whitelist_file_.txt";
			File toWhiteFile = new File(Environment.getExternalStorageDirectory()+"", mWhiteFile);
			toWhiteFile.setReadable(true);
			StringBuilder whiteListFileBuilder = new StringBuilder("");

			for (int index=0; index<recordArray.size(); index++) {
				String macAddress =  recordArray.get(index).recordMac;
				String apName    =  recordArray.get(index).recordName;

				// A record lacking either a MAC or a name gets no whitelist line, so the file can
				// be empty and go unattached.
				if (!macAddress.equals("") && !apName.equals(""))  {
					String whiteListLine = "whitelist-db cpsec add mac-address "+macAddress+" ap-name "+apName+"\n";
					whiteListFileBuilder.append(whiteListLine);
				}
				Log.v(TAG, "created whitelist file "+whiteListFileBuilder.toString());
			}

			writeTextFile(whiteListFileBuilder.toString(), toWhiteFile);

			if (getFileLength(mWhiteFile)==0) { // was truncated or had problems
				Log.e(TAG, "check on logFile empty Bytes"+getFileLength(mWhiteFile));
			} else {
				File whiteListFile = toWhiteFile;
				uriAttachments.add(FileProvider.getUriForFile(MainActivity.appContext, "com.valrorio.apinstallersapp.fileprovider", whiteListFile));
				debugLog.append("\n"+mWhiteFile+" file size "+getFileLength(mWhiteFile));
				Log.d(TAG, "adding email whitelist file attachment " + mWhiteFile + "  length Bytes " + getFileLength(mWhiteFile));
			}

			// save floor pics and other photos

			for (int index=0; index<recordArray.size(); index++) {
				// Image files are named by list index, not by record id.
				String floorFileName = filePrefix+"_#_"+index+"_"+"floorplan_.jpg";
				Bitmap bmFloor = recordArray.get(index).floorView;
				File floorFile = new File(Environment.getExternalStorageDirectory()+"", floorFileName);// dir, filename
				floorFile.setReadable(true);

				try (FileOutputStream fOut = new FileOutputStream(floorFile)) {
					floorFile.createNewFile();
					// Floor plans use JPEG quality 60 and photos 100. A null floorView, as in a
					// new record, throws here; the inner catch logs it, and the empty file left
					// behind is not attached.
					bmFloor.compress(Bitmap.CompressFormat.JPEG, 60, fOut);

					fOut.flush();
					fOut.close();
					Log.v(TAG, "saved bitmap to disk "+floorFileName+"   Bytes "+getFileLength(floorFileName));
				} catch (Exception bitmapException) {
					Log.e(TAG, "failed to save bitmap to disk "+bitmapException);
				}

				if (getFileLength(floorFileName)==0) { // was truncated or had problems
					Log.e(TAG, "check on Floorplan Picture was empty Bytes "+getFileLength(floorFileName));
				} else {
					File logFile = floorFile;
					uriAttachments.add(FileProvider.getUriForFile(MainActivity.appContext, "com.valrorio.apinstallersapp.fileprovider", logFile));
					debugLog.append("\n" + floorFileName+" file size "+getFileLength(floorFileName));
				}


				// With null photos only the floor plan file is written for this record.
				if (recordArray.get(index).photos != null) {
					for (int photoCount = 0; photoCount < recordArray.get(index).photos.size(); photoCount++) {

						String photoFileName = filePrefix+"_#_"+index+"_"+ photoCount + "_" + "photo_.jpg";
						Bitmap bm = recordArray.get(index).photos.get(photoCount);
						File photoFile = new File(Environment.getExternalStorageDirectory()+"", photoFileName);// dir, filename
						photoFile.setReadable(true);

						try (FileOutputStream photoStream = new FileOutputStream(photoFile)) {
							photoFile.createNewFile();
							bm.compress(Bitmap.CompressFormat.JPEG, 100, photoStream);

							photoStream.flush();
							photoStream.close();
							Log.v(TAG, "saved bitmap to disk " + photoFileName);
						} catch (Exception bitmapException) {
							Log.e(TAG, "failed to save bitmap to disk " + bitmapException);
						}
						if (getFileLength(photoFileName)==0) { // was truncated or had problems
							Log.e(TAG, "check on photo file empty "+getFileLength(photoFileName));
						} else {
							uriAttachments.add(FileProvider.getUriForFile(MainActivity.appContext, "com.valrorio.apinstallersapp.fileprovider", photoFile));
							debugLog.append("\n" + photoFileName + " file size "+getFileLength(photoFileName));
						}

					}
				}
			} // end saving floor plans and photos

		} catch (Exception emailFileException) {
			Log.e(TAG, "Exception preparing email attachments "+emailFileException);
		}

		for (int index = 0; index < uriAttachments.size(); index++) {
			Log.d(TAG, "attachments "+index+"  "+uriAttachments.get(index));
		}

		/// Send an email:
		if (composeEmail) {
			// With composeEmail false the method only writes files; onStop, rename and clear call
			// it that way.
			try {
				Intent messageIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
				messageIntent.setType("text/plain");
				messageIntent.putExtra(Intent.EXTRA_SUBJECT, "AP Installer app log attached");
				messageIntent.putExtra(Intent.EXTRA_TEXT, (CharSequence) debugLog.toString());
				messageIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{reportEmailAddress});
				messageIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriAttachments);
				// Lets the chosen mail app read the FileProvider URIs placed in EXTRA_STREAM.
				messageIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				Log.d(TAG, "email Intent " + messageIntent.toString());
				// createChooser lets the user pick the app; the intent is sent even when no file
				// was attached.
				startActivity(Intent.createChooser(messageIntent, "Email:"));
			} catch (Exception emailException) {
				Log.e(TAG, "sending email " + emailException);
			}
		}

	}

	/**
	 * Put text string into a file
	 */
	public void writeTextFile(String dataString, File f) {
		// FileWriter truncates the file first and uses the platform default charset. An empty
		// dataString leaves an empty file, and an IOException is logged and shown as a toast.
		try {
			//write data file
			BufferedWriter out = new BufferedWriter(new FileWriter(f));
			out.write(dataString, 0, dataString.length());
			out.close();

			Log.v(TAG, "emailLogFile saved log file path file://"+f.getAbsolutePath()+"  data "+f.length());

		} catch (IOException ioe) {
			Log.e(TAG,"Exception saving log or survey file "+ioe);
			Toast.makeText(this, "Could not save log file" + ioe, Toast.LENGTH_LONG).show();
		}
	}


	/**
	 *  convenience method to grab the length of a named file in external storage
	 */
	public long getFileLength(String fileName) {

		// Lists the storage root on each call and returns the length of the last file, in listing
		// order, whose full path contains fileName; it returns 0 when none matches.
		long returnLength = 0;

		File externalStorage = Environment.getExternalStorageDirectory();
		File[] fileList = new File(externalStorage, "").listFiles();

		int fileListLength = fileList.length;
		for (int discoveryIndex = 0; discoveryIndex < fileListLength; ++discoveryIndex) {
			if (fileList[discoveryIndex].toString().contains(fileName)) {
				returnLength = fileList[discoveryIndex].length();
			}
		}

		return returnLength;
	}


}
