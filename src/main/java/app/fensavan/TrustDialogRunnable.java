/*
 * Shows a dialog asking whether to trust the server's certificate, naming the subject of the first
 * certificate the given thread holds. OK and cancel share the TrustDialogClickListener class, told
 * apart by kind 0 and 1, and each receives this runnable.
 */
package app.fensavan;

import android.app.AlertDialog;

import com.valrorio.apinstallersapp.MainActivity;

/**
 * Posted by TrustDialogThread to the UI thread: asks whether to trust the server's certificate.
 */
public final class TrustDialogRunnable implements Runnable {
    public final TrustDialogThread thread;

    public TrustDialogRunnable(TrustDialogThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        AlertDialog.Builder trustDialog = new AlertDialog.Builder(MainActivity.appContext);
        trustDialog.setTitle("trust this server's certificate?");
        trustDialog.setMessage(thread.certificates[0].getSubjectX500Principal().getName());
        trustDialog.setPositiveButton("OK", new TrustDialogClickListener(this, 0));
        trustDialog.setNegativeButton("cancel", new TrustDialogClickListener(this, 1));
        trustDialog.show();
    }
}
