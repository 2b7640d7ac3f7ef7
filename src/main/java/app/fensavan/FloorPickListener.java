/*
 * Last step of the picker. It maps the chosen floor name, with the campus and building held in
 * pendingText and pendingHint, to an index in MainActivity.fensavanApList. That entry becomes the
 * current floor and is shown on the fragment's floorplan button. Unless skipFloorplanDownload is
 * set, it then starts a background FloorplanDownloadTask for the floor's path under
 * fensavanHostAddress. A pick does nothing while fensavanApList is null, and the cancel variant
 * clears both pending fields.
 */
package app.fensavan;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.valrorio.apinstallersapp.MainActivity;

public final class FloorPickListener implements DialogInterface.OnClickListener {
    public final int kind;
	public final BuildingPickListener parent;

    public FloorPickListener(BuildingPickListener buildingPickListener, int i) {
    	this.kind = i;
		this.parent = buildingPickListener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    	switch(this.kind) { 
    	case 0:
	    	if(MainActivity.fensavanApList != null) {
					Log.d("DetailFragment", "selected floor " + which +" "+ 
							parent.parent.parent.pendingText + "  " +parent.parent.parent.pendingHint+"  "+ (DetailFragment.floorNames(parent.parent.parent.fragment,parent.parent.parent.pendingText,parent.parent.parent.pendingHint))[which]);
					String selectedFloor = (DetailFragment.floorNames(parent.parent.parent.fragment,parent.parent.parent.pendingText,parent.parent.parent.pendingHint))[which].toString();
					int selectedFloorIndex= 0; // need to show one

					// Scans the whole list without stopping, so if several entries match, the last
					// one wins; if none matches, index 0 stays and the first floor is used.
					for(int ll = 0; ll < MainActivity.fensavanApList.size(); ll++) {
						if( MainActivity.fensavanApList.get(ll).campusName.equals(parent.parent.parent.pendingText) && 
								MainActivity.fensavanApList.get(ll).buildingName.equals(parent.parent.parent.pendingHint ) &&
								MainActivity.fensavanApList.get(ll).floorName.equals(selectedFloor))	{
							Log.v("DetailFragment", "found the correct floor index selected "+ll+"  "+MainActivity.fensavanApList.get(ll).floorName);
							selectedFloorIndex = ll;
						}
						else
							Log.w("DetailFragment", "could not find the correct floor index selected "+parent.parent.parent.pendingText+"  "+parent.parent.parent.pendingHint+"  "+selectedFloor);
					}
					
					MainActivity.currentFloorIndex = selectedFloorIndex;
	  				parent.parent.parent.fragment.floorplanButton.setText(MainActivity.fensavanApList.get(MainActivity.currentFloorIndex).buildingName +" : " + MainActivity.fensavanApList.get(MainActivity.currentFloorIndex).floorName);

			    	Log.d("DetailFragment", "selected floor " + MainActivity.currentFloorIndex + "  "+ (MainActivity.fensavanApList.get(MainActivity.currentFloorIndex).toString()) );
		    		// associate the floor ID with the selected floor in menu
		    		MainActivity.currentFloor = MainActivity.fensavanApList.get(MainActivity.currentFloorIndex);

					// Example: host "h" and path "f/1.jpg" give "h/f/1.jpg".
					String srcFile = MainActivity.fensavanHostAddress + "/" + MainActivity.fensavanApList.get(MainActivity.currentFloorIndex).path;
					Log.d("DetailFragment", "selected url for floorplan "+srcFile);

					if (!MainActivity.skipFloorplanDownload){
						// THREAD_POOL_EXECUTOR runs the download alongside other AsyncTasks
						// instead of queuing it on the default serial executor.
						new FloorplanDownloadTask(MainActivity.fensavanClient).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{srcFile});
					}
				
				}
	    	 	break;
    	default:
			parent.parent.parent.pendingHint="";
			parent.parent.parent.pendingText="";
			break;
    	}
    }
}
