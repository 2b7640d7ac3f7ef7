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
                MainActivity.gallery.photoList.remove(((FocusLongClickListener) this.target).fragment.photoIndex);
                Log.v("FocusFragment", "removed photo index " + (((FocusLongClickListener) this.target).fragment.photoIndex) + " of " + (MainActivity.gallery.photoList.size()));
                androidx.fragment.app.j0_2 fragmentManager = ((androidx.fragment.app.q_2) ((FocusLongClickListener) this.target).fragment.g().n.b).r;
                fragmentManager.u(new androidx.fragment.app.i0_2(fragmentManager));
                return;
            }
            case 1: {
                ((MainButtonClickListener) this.target).activity.loadSettings();
                ((MainButtonClickListener) this.target).activity.applySettings();
                Log.i("MainActivity", "509 existing settings, init ssl clients");
                MainActivity.clientManager.initSslClients();
                FensavanSession.loggedIn = false;
                if (MainActivity.siteList != null) {
                    MainActivity.siteList.clear();
                }

                MainActivity.siteIndex = -1;
                MainActivity.reloadSites();
                return;
            }
        }
    }
}
