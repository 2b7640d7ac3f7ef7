/*
 * Handles the load and delete buttons of the saved-files dialog built by ChoiceClickListener.
 * Loading scans the app's files directory once and reads each csv whose name starts with the
 * chosen name plus "_#_". Each data row becomes an ApRecord, with its floorplan and photo bitmaps
 * found in that same listing by the same naming scheme. MainActivity then redraws its list. Both
 * branches read the chosen name from owner.data, and loading reaches the activity through
 * owner.owner, which must be a MenuClickListener.
 */
package app.fensavan;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.valrorio.apinstallersapp.MainActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Kind 0 loads every record saved under a name into MainActivity.apRecords; any other kind deletes
 * that name's files. extras indexes owner.data.
 */
public final class ActionClickListener   implements DialogInterface.OnClickListener  {
	/**
	 * Set from the third constructor argument; ChoiceClickListener passes 0 for its load button
	 * and 1 for delete.
	 */
	public final int kind;
	public final ChoiceClickListener owner;
	/**
	 * Position the user tapped in the saved-names list; it indexes the String[] held in
	 * owner.data.
	 */
	public final int extras;
	
    /**
     * Argument order is (owner, index, kind), so new ActionClickListener(this, which, 0) is the
     * load action for entry which.
     */
    public ActionClickListener(ChoiceClickListener choiceClickListener, int extras, int i) {
		this.kind = i;
			this.owner = choiceClickListener;
			this.extras = extras;
	}

	 @Override
	    public final void onClick(DialogInterface dialog, int which) {
	    	switch(this.kind) { 
	    	case 0: {
	        	// Casts owner.owner to MenuClickListener, so a ChoiceClickListener built with any
	        	// other owner throws ClassCastException here.
	        	MainActivity self = ((MenuClickListener)this.owner.owner).owner.activity;
	        	String name = ((String[])owner.data)[extras];
	        	Log.d("MainActivity", "loadFileFromExtStorage " + name);
	        	// apRecords is replaced before any file is read, so a failed load leaves an empty or
	        	// partial list.
	        	MainActivity.apRecords = new ArrayList<>();
	        	// The loaded name becomes the activity's filePrefix, which the rename dialog later
	        	// offers as its starting text.
	        	self.filePrefix = name;
	        	// One directory listing is taken and reused below for the csv, floorplan and photo
	        	// lookups.
	        	File[] files = new File(MainActivity.appContext.getFilesDir(), "").listFiles();
	        	Log.v("MainActivity", "loadFileFromExtStorage found " + files.length + " files with " + name);
	        	// Every matching csv is read, so several matching csv files all append to the same
	        	// list.
	        	for (int i = 0; i < files.length; i++) {
	        		Log.v("MainActivity", "loadFileFromExtStorage full file list " + files[i].getName() + "  length "
	        				+ files[i].length());
	        		// Matched on name + "_#_", so "a" does not pick up the csv of "ab".
	        		if (files[i].getName().startsWith(name + "_#_") && files[i].getName().contains("log_file_.csv")) {
	        			Log.v("MainActivity", "loadFileFromExtStorage found the csv file " + files[i].getName() + "  length "
	        					+ files[i].length());
	        			try {
	        				BufferedReader reader = new BufferedReader(new FileReader(files[i]));
	        				String line;
	        				// Each line is parsed inside its own try, so a bad row is logged and
	        				// skipped while later rows still load.
	        				while ((line = reader.readLine()) != null) {
	        					Log.v("MainActivity", "loadFileFromExtStorage reading csv file line " + line);
	        					try {
	        						// A plain comma split, so a field that itself contains a comma
	        						// shifts every later column index.
	        						String[] columns = line.split(",");
	        						// the header line is skipped
	        						if (!columns[0].contains("recordId")) {
	        							int recordId = Integer.parseInt(columns[0]);
	        							Log.v("MainActivity", "loadFileFromExtStorage in csv file at record " + columns[0]
	        									+ "  length " + columns.length);
	        							ArrayList<Bitmap> photos = new ArrayList<>();
	        							Bitmap floorplan = null;
	        							// the record's images are stored as <name>_#_<recordId>...
	        							for (int j = 0; j < files.length; j++) {
	        								// Matches the full file name; for recordId 3 that is
	        								// "<name>_#_3_floorplan_.jpg", and if several files
	        								// match, the last in listing order wins.
	        								if (files[j].getName().startsWith(name + "_#_" + recordId + "_floorplan_.jpg")) {
	        									Log.v("MainActivity", "loadFileFromExtStorage floorplan " + files[j]
	        											+ "  length " + files[j].length());
	        									floorplan = BitmapFactory.decodeFile(files[j].getAbsolutePath());
	        								}
	        							}
	        							if (floorplan != null) {
	        								// Column 6 holds the expected bitmap byte count. A
	        								// mismatch is only logged and the decoded bitmap is
	        								// kept; a missing floorplan leaves the record with
	        								// null.
	        								if (Integer.parseInt(columns[6]) == floorplan.getByteCount()) {
	        									Log.v("MainActivity", "loadFileFromExtStorage got the floorplan " + columns[0]
	        											+ " with size " + floorplan.getByteCount());
	        								} else {
	        									Log.w("MainActivity", "loadFileFromExtStorage wrong floorplan size, should have "
	        											+ Integer.parseInt(columns[6]) + " but got " + floorplan.getByteCount());
	        								}
	        							} else {
	        								Log.e("MainActivity", "loadFileFromoExtStorage, floorplan was null");
	        							}
	        							for (int j = 0; j < files.length; j++) {
	        								// The "_" after the id keeps record 1 from taking the
	        								// photos of records 10 to 19. Order follows listFiles.
	        								if (files[j].getName().startsWith(name + "_#_" + recordId + "_")
	        										&& files[j].getName().contains("photo_.jpg")) {
	        									photos.add(BitmapFactory.decodeFile(files[j].getAbsolutePath()));
	        								}
	        							}
	        							// Column 5 is the expected photo count; as with the
	        							// floorplan, a shortfall is only logged.
	        							if (Integer.parseInt(columns[5]) == photos.size()) {
	        								Log.v("MainActivity", "loadFileFromExtStorage got all photos " + columns[0] + "  "
	        										+ photos.size());
	        							} else {
	        								Log.w("MainActivity", "loadFileFromExtStorage missing photos, should have "
	        										+ Integer.parseInt(columns[5]) + " but got " + photos.size());
	        							}
	        							// Columns 9 to 11 feed the FloorPlan. The parses below
	        							// also need numeric columns 7, 8 and 12 to 15, and any
	        							// failure drops the whole row through the inner catch.
	        							FloorPlan floor = new FloorPlan(columns[9], columns[10], columns[11]);
	        							// split drops trailing empty columns, so the last two may be missing
	        							int columnCount = columns.length;
	        							if (columnCount < 19) {
	        								columns = Arrays.copyOf(columns, 19);
	        							}
	        							if (columnCount < 18) {
	        								columns[17] = " ";
	        							}
	        							if (columnCount < 19) {
	        								columns[18] = " ";
	        							}
	        							// Arguments follow the csv columns in order, except the
	        							// fixed "" and -1 after column 8, which come from no
	        							// column.
	        							ApRecord record = new ApRecord(Integer.parseInt(columns[0]), columns[1], columns[2],
	        									columns[3], columns[4], photos, floorplan, floor, Double.parseDouble(columns[7]),
	        									Double.parseDouble(columns[8]), "", -1, Float.parseFloat(columns[12]),
	        									Float.parseFloat(columns[13]), Float.parseFloat(columns[14]),
	        									Float.parseFloat(columns[15]), columns[16], columns[17], columns[18]);
	        							MainActivity.apRecords.add(record);
	        							Log.v("MainActivity", "loadFileFromExtStorage success with AP " + recordId + "  "
	        									+ record.toString());
	        						}
	        					} catch (Exception e) {
	        						Log.e("MainActivity", "loadFileFromExtStorage Exception reading line in log_.csv " + e);
	        					}
	        					// Logged after every line, header included, with the running
	        					// total.
	        					Log.v("MainActivity", "loadFileFromExtStorage added " + MainActivity.apRecords.size() + " APs");
	        				}
	        				reader.close();
	        			} catch (Exception e) {
	        				Log.e("MainActivity", "loadFileFromExtStorage Exception reading log_.csv file " + e);
	        			}
	        		}
	        	}
	        	// Runs even when nothing matched or every row failed, so the list then shows
	        	// empty.
	        	MainActivity.redrawListView();
	    		break;
	    	}
	    	default: {
	    		// Every file saved under the name (name + "_#_") is deleted; other names that
	    		// contain it keep their files.
	    		String name = ((String[])owner.data)[extras];
	    		try {
	    			File[] files = new File(MainActivity.appContext.getFilesDir(), "").listFiles();
	    			int deleted = 0;
	    			for (int i = 0; i < files.length; i++) {
	    				// Example: deleting "a" removes "a_#_log_file_.csv" and "a_#_3_photo_.jpg"
	    				// but keeps "ab_#_log_file_.csv".
	    				if (files[i].getName().startsWith(name + "_#_")) {
	    					files[i].delete();
	    					// Counts matching files; the boolean returned by File.delete is not
	    					// checked.
	    					deleted++;
	    				}
	    			}
	    			Log.v("MainActivity", "delete file count " + deleted + "  " + name);
	    		} catch (Exception e) {
	    			Log.e("MainActivity", "Exception deleting file in storage " + e);
	    		}
	    		break;
	    	}
	    	}
	 }
}
