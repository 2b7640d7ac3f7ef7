/*
 * Handles a dialog button press by branching on an action code fixed at construction. The target
 * is cast to the listener type that goes with that code. Code 0 deletes the photo shown in a
 * FocusFragment and pops back out of it. Code 1 saves and reloads the settings, rebuilds the HTTP
 * clients, drops the login state and the AP list, and restarts discovery. Any other code does
 * nothing.
 */
package app.fensavan;

import android.content.DialogInterface;
import android.util.Log;

import com.valrorio.apinstallersapp.MainActivity;

public final class DialogActionListener implements DialogInterface.OnClickListener {
    public final int action;
    public final Object target;

    public DialogActionListener(int action, Object target) {
        super();
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.action) {
            case 0: {
                // For code 0 the target must be a FocusLongClickListener; any other object throws
                // ClassCastException here.
                MainActivity.detailFragment.photoList.remove(((FocusLongClickListener) this.target).fragment.photoIndex);
                Log.v("FocusFragment", "removed photo index " + (((FocusLongClickListener) this.target).fragment.photoIndex) + " of " + (MainActivity.detailFragment.photoList.size()));
                ((FocusLongClickListener) this.target).fragment.getActivity().getSupportFragmentManager().popBackStack();
                return;
            }
            case 1: {
                ((MainButtonClickListener) this.target).activity.saveSettings();
                ((MainButtonClickListener) this.target).activity.loadSettings();
                Log.i("MainActivity", "509 existing settings, init ssl clients");
                MainActivity.fensavanClient.initHttpClients();
                // Clearing the flag makes the next download task log in again through the freshly
                // built clients, using the new settings.
                FensavanSession.loggedIn = false;
                if (MainActivity.fensavanApList != null) {
                    MainActivity.fensavanApList.clear();
                }

                // The selection is reset to -1 before discovery refills the cleared list, so no
                // stale index points into it.
                MainActivity.selectedApIndex = -1;
                MainActivity.startFensavanDiscovery();
                return;
            }
        }
    }
}
