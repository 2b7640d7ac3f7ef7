package app.fensavan;

import com.valrorio.apinstallersapp.MainActivity;

/**
 * Carries a rejected chain off the TLS check, so the check can throw at once without waiting for
 * the user.
 */
public final class TrustDialogThread extends Thread {
    public final HttpsTrustManager trustManager;
    public final java.security.cert.X509Certificate[] certificates;

    public TrustDialogThread(HttpsTrustManager httpsTrustManager, java.security.cert.X509Certificate[] chain) {
        this.trustManager = httpsTrustManager;
        this.certificates = chain;
    }

    // Hands the untrusted chain to the UI thread, where the user is asked about it
    @Override
    public final void run() {
        // The dialog work is posted to the UI thread, and this thread ends right after posting it.
        ((MainActivity) MainActivity.appContext).runOnUiThread(new TrustDialogRunnable(this));
    }
}
