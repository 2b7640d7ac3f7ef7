package app.fensavan;

import android.content.DialogInterface;
import android.util.Log;

import com.valrorio.apinstallersapp.MainActivity;

public final class TrustDialogClickListener implements DialogInterface.OnClickListener {

    public final int buttonIndex;
    public final androidx.activity.e_2 dialogHolder;

    public TrustDialogClickListener(androidx.activity.e_2 dialogHolder, int buttonIndex) {
        this.buttonIndex = buttonIndex;
        this.dialogHolder = dialogHolder;
    }

    @Override
    public final void onClick(DialogInterface d, int id) {

        switch (buttonIndex) {

            case 0:                  //ok button
                MainActivity.O = ((TrustDialogThread) dialogHolder.b)
                        .certificates[0].toString();

                Log.i("HttpsTrustManager","509 new trusted cert ");
                ((TrustDialogThread) dialogHolder.b).trustManager.owner.initHttpClients();
                ((TrustDialogThread) dialogHolder.b).trustManager.owner.loggedIn = false;
                if (MainActivity.L != null) MainActivity.L.clear();
                MainActivity.M = -1;
                MainActivity.n();   
                break;

            default:                //cancel button

                Log.i("HttpsTrustManager","509 not trusting new cert");
                ((TrustDialogThread) dialogHolder.b).trustManager.owner.initHttpClients();
                break;
        }
    }

}
