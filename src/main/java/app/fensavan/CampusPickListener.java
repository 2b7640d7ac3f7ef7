/*
 * First step of the location picker. A chosen campus name goes into the DetailButtonListener's
 * pendingText, and a building dialog follows whose listeners reach that same shared state through
 * their parent fields. Entry 0 leaves this chain and starts an image pick whose result returns to
 * the fragment under galleryRequestCode. The cancel variant clears pendingText and pendingHint.
 */
package app.fensavan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.util.Log;

import com.valrorio.apinstallersapp.MainActivity;

public final class CampusPickListener implements DialogInterface.OnClickListener {
    public final int kind;
	public final DetailButtonListener parent;

    public CampusPickListener(DetailButtonListener detailClickListener, int i) {
    	this.kind = i;

    	this.parent = detailClickListener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    	// kind 0 is the list listener; any other value is the Cancel button.
    	switch(this.kind) { 
    	case 0:
			    	 Log.d("DetailFragment", "selected campus name "+(DetailFragment.campusNames(parent.fragment))[which] );

			         switch (which) {
			            case 0:
			            	// the first entry picks a floorplan from the gallery
			            	MainActivity.currentFloorIndex = -2;
			            	parent.fragment.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), parent.fragment.galleryRequestCode );
			            	break;
       	    	        default:
       	    	        	// Stored before the building dialog opens, because
       	    	        	// BuildingPickListener and FloorPickListener read it later through
       	    	        	// their parent chains.
       	    	        	parent.pendingText = (DetailFragment.campusNames(parent.fragment))[which].toString();
       					 	AlertDialog.Builder builder_2 = new AlertDialog.Builder(parent.fragment.getActivity());
       					 	builder_2.setTitle("Pick a Building for "+parent.pendingText);
       					 	builder_2.setItems(DetailFragment.buildingNames(parent.fragment,parent.pendingText),new BuildingPickListener(this,0)); 
       					 	builder_2.setNegativeButton("Cancel",new BuildingPickListener(this,1));
       					 	builder_2.show();
			         }

		break;
	default:
		parent.pendingText = "";
		parent.pendingHint = "";
		break;

   
    	}
    }
}
