package app.fensavan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.widget.EditText;

import com.valrorio.apinstallersapp.MainActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * Menu dialog handler. Kind 0 ignores the click; any other kind acts on the tapped item: 0 lists
 * saved names, 1 renames the current files, 2 opens the system document picker.
 */
public final class MenuClickListener implements DialogInterface.OnClickListener  {
	public final int kind;
	public final MainButtonClickListener owner;

	public MenuClickListener(MainButtonClickListener mainButtonClickListener, int i) {
		this.kind = i;
			this.owner = mainButtonClickListener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    	switch(this.kind) {
    	case 0:
    		break;
    	default:
      	   switch(which){
           	   case 0:  // list the saved files by their name prefix
           		   AlertDialog.Builder exportAlert = new AlertDialog.Builder(MainActivity.appContext);
           		   exportAlert.setTitle("saved files");
           		   Log.i("MainActivity", "discoverOldFiles");
           		   ArrayList<String> names = new ArrayList<>();
           		   try {
           			   // If listFiles returns null, the length read throws into the catch below,
           			   // and the dialog shows whatever names were collected, possibly none.
           			   File[] files = new File(MainActivity.appContext.getFilesDir(), "").listFiles();
           			   Log.v("MainActivity", "discoverOldFiles list length " + files.length);
           			   for (int i = 0; i < files.length; i++) {
           				   Log.v("MainActivity", "discoverOldFiles name " + files[i].getName());
           				   // saved files are named <name>_#_<rest>
           				   if (files[i].getName().contains("_#_")) {
           					   // The name is the text before the first "_#_", e.g.
           					   // "site1_#_3_photo_.jpg" gives "site1".
           					   String name = files[i].getName().substring(0, files[i].getName().indexOf("_#_"));
           					   // Many files share one name, so each name is listed once, in the
           					   // order it is first met in the listing.
           					   boolean found = false;
           					   for (int j = 0; j < names.size(); j++) {
           						   if (names.get(j).equals(name)) {
           							   found = true;
           						   }
           					   }
           					   if (!found) {
           						   names.add(name);
           						   Log.d("MainActivity", "discoverOldFiles added this " + i + "  " + name + "    " + files[i]
           								   + "  " + owner.activity.getFileLength(files[i].getName()));
           					   }
           				   }
           			   }
           		   } catch (Exception e) {
           			   Log.e("MainActivity", "Exception discoverOldFiles in storage " + e);
           		   }
           		   // The array index equals the dialog item index, which ChoiceClickListener kind
           		   // 1 uses to look the name up again.
           		   String[] savedNames = names.toArray(new String[names.size()]);
           		   exportAlert.setItems(savedNames, new ChoiceClickListener(this, 1, savedNames)); // load the files by template name but these are saved files
           		   exportAlert.show();
           		   break;
           	   case 1: // "re-name file",
         		   AlertDialog.Builder renameAlert = new AlertDialog.Builder(MainActivity.appContext);
         		   renameAlert.setTitle("re-name current files");
         		   final EditText edittext = new EditText(MainActivity.appContext);
         		   // The field starts with the current filePrefix so the user edits rather than
         		   // retypes it.
         		   edittext.setText(owner.activity.filePrefix);
         		   edittext.setSelection(edittext.getText().length()); // point to end of string 
         		   renameAlert.setView(edittext);
         		   renameAlert.setNegativeButton("cancel", new DialogActionListener(3, this));
         		   // The EditText itself is passed on, so its text is read only when OK is
         		   // pressed.
         		   renameAlert.setPositiveButton("OK", new ChoiceClickListener(this, 2, edittext));
         		   renameAlert.show();
        		   break;
           	   case 2:
        		   Intent importFileIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        		   // Filter to only show results that can be "opened", such as a
        		   // file (as opposed to a list of contacts or timezones)
        		   importFileIntent.addCategory(Intent.CATEGORY_OPENABLE);
        		   // all documents available via installed storage providers
        		   importFileIntent.setType("*/*");
        		   MainActivity activity = owner.activity;
        		   // The picked document comes back to the activity tagged with
        		   // openDocumentRequestCode.
        		   activity.startActivityForResult(importFileIntent, activity.openDocumentRequestCode);
        		   break;
           	   }
           	break;
	    }

    }
}
