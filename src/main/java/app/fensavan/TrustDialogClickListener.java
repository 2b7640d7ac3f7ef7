/*
 * Handles a press on the certificate trust dialog, with buttonIndex, fixed at construction,
 * choosing between accepting and declining. Accepting stores the first certificate of the dialog's
 * thread as text in MainActivity.trustedCert, rebuilds the owner's HTTP client, clears login and
 * access point state and restarts discovery; declining only rebuilds the client.
 */
package app.fensavan;

import android.content.DialogInterface;
import android.util.Log;

import com.valrorio.apinstallersapp.MainActivity;

public final class TrustDialogClickListener implements DialogInterface.OnClickListener {

    public final int buttonIndex;
    public final TrustDialogRunnable dialogHolder;

    public TrustDialogClickListener(TrustDialogRunnable dialogHolder, int buttonIndex) {
        this.buttonIndex = buttonIndex;
        this.dialogHolder = dialogHolder;
    }

    @Override
    public final void onClick(DialogInterface d, int id) {

        // The id passed by the dialog is ignored; the choice comes only from buttonIndex, and any
        // value other than 0 is treated as cancel.
        switch (buttonIndex) {

            case 0:                  //ok button
                MainActivity.trustedCert = dialogHolder.thread
                        .certificates[0].toString();

                Log.i("HttpsTrustManager","509 new trusted cert ");
                // Rebuilding replaces the shared client and its cookie store, which is why
                // loggedIn is reset right after.
                dialogHolder.thread.trustManager.owner.initHttpClients();
                dialogHolder.thread.trustManager.owner.loggedIn = false;
                if (MainActivity.fensavanApList != null) MainActivity.fensavanApList.clear();
                MainActivity.selectedApIndex = -1;
                MainActivity.discoveryDone = false;
                MainActivity.startFensavanDiscovery();   
                break;

            default:                //cancel button

                Log.i("HttpsTrustManager","509 not trusting new cert");
                dialogHolder.thread.trustManager.owner.initHttpClients();
                break;
        }
    }

}
