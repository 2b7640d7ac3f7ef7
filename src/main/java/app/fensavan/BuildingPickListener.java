/*
 * Second step of a campus, building and floor picker. A building pick stores the building name in
 * the DetailButtonListener's pendingHint. It then opens a floor list, built from that building and
 * the campus in pendingText, whose items and Cancel button go to FloorPickListener. The cancel
 * variant clears both pending fields.
 */
package app.fensavan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

public final class BuildingPickListener implements DialogInterface.OnClickListener   {
    public final int kind;
	public final CampusPickListener parent;

    public BuildingPickListener(CampusPickListener campusPickListener, int i) {
    	this.kind = i;
			this.parent = campusPickListener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    	switch(this.kind) { 
    	case 0:
				 	Log.d("DetailFragment", "selected building name "+parent.parent.pendingText+"  "+(DetailFragment.buildingNames(parent.parent.fragment,parent.parent.pendingText))[which] );
					// which indexes buildingNames recomputed from the same fragment and campus the
					// dialog was built with, so both calls must yield the same order.
					parent.parent.pendingHint = ( DetailFragment.buildingNames(parent.parent.fragment,parent.parent.pendingText))[which].toString();
			 	    AlertDialog.Builder builder_2 = new AlertDialog.Builder(parent.parent.fragment.getActivity());
			 	    builder_2.setTitle("Pick a Floor for "+parent.parent.pendingText +" " + parent.parent.pendingHint);
			 	    builder_2.setItems( DetailFragment.floorNames(parent.parent.fragment,parent.parent.pendingText,parent.parent.pendingHint),new FloorPickListener(this,0)); 
			 	    builder_2.setNegativeButton("Cancel",new FloorPickListener(this,1));
			 	    builder_2.show();
			break;
		default:
			parent.parent.pendingHint="";
			parent.parent.pendingText="";
			break;

    	}
    }
}
