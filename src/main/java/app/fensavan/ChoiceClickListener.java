/*
 * One dialog listener class serves three dialogs, chosen by kind, with owner and data typed as
 * Object and cast per kind. Kind 0 fills the detail form's name, MAC and serial fields from the
 * chosen MainActivity.apMacRecords entry. Kind 1 opens a load, delete or cancel dialog for a
 * saved-file name. Any other kind applies a new prefix from a text field and calls emailRecords on
 * all records.
 */
package app.fensavan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;

import com.valrorio.apinstallersapp.MainActivity;

import java.util.ArrayList;

public final class ChoiceClickListener   implements DialogInterface.OnClickListener {
    public final int kind;
	/**
	 * A DetailClickListener for kind 0 and a MenuClickListener for kinds 2 and up; for kind 1,
	 * ActionClickListener later casts it to MenuClickListener.
	 */
	public final Object owner;
	/**
	 * An ArrayList<CharSequence> of labels for kind 0, the String[] of saved names for kind 1, and
	 * an EditText for the rest.
	 */
	public final Object data;

    public ChoiceClickListener(Object owner, int kind, Object data) {
        this.kind = kind;
        this.owner = owner;
        this.data = data;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    	switch(this.kind) { 
    	case 0:
			// An entry equal to this message is a placeholder, and tapping it changes nothing.
			// which indexes both data and apMacRecords, so the two lists must line up.
			if(!(((ArrayList<CharSequence>)this.data).get(which)).equals("selected AP MAC file format does not look good")) {
				try {
					// Each field is set only if the record has that many columns; a two-column
					// record fills name and MAC and leaves the serial field unchanged.
					if(MainActivity.apMacRecords.get(which).length > 0) {
						((DetailClickListener)this.owner).owner.nameEdit.setText((MainActivity.apMacRecords.get(which)[0]));
					}
					if(MainActivity.apMacRecords.get(which).length > 1) {
						((DetailClickListener)this.owner).owner.macEdit.setText((MainActivity.apMacRecords.get(which)[1]));
					}
					if(MainActivity.apMacRecords.get(which).length > 2) {
						((DetailClickListener)this.owner).owner.serialNumberEdit.setText((MainActivity.apMacRecords.get(which)[2]));
					}
					Log.d("DetailFragment", "selected AP MAC "+MainActivity.apMacRecords.get(which)[0]+ MainActivity.apMacRecords.get(which)[1]+ MainActivity.apMacRecords.get(which)[2]);
				} catch (Exception e) {
					Log.e("DetailFragment", "Exception in loadMacButtonListener " + e);
				}
			}
			break;
		case 1:
			AlertDialog.Builder clearAlert = new AlertDialog.Builder(MainActivity.appContext);
			clearAlert.setTitle("files on disk named "+((String[])this.data)[which]);
			// which picks the saved name; the last argument, 0 or 1, picks load or delete.
			clearAlert.setPositiveButton("load these files", new ActionClickListener(this,which,0));
			clearAlert.setNeutralButton("delete", new ActionClickListener(this,which,1));
			clearAlert.setNegativeButton("cancel", new DialogActionListener(2, this));
			clearAlert.show();
			break;
		default:
            Log.v("MainActivity", "new folder name "+((MenuClickListener)owner).owner.activity.filePrefix);
            MainButtonClickListener mainButton = ((MenuClickListener)owner).owner;
            // filePrefix is replaced before emailRecords runs.
            mainButton.activity.filePrefix = ((EditText) this.data).getText().toString();
            mainButton.activity.emailRecords(MainActivity.apRecords,false);
            break; 
    	}
    }
}
