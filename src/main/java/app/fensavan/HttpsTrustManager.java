package app.fensavan;

import android.util.Log;

import com.valrorio.apinstallersapp.MainActivity;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Accepts a server chain if the platform default trust manager accepts it, or if the leaf
 * certificate's string form is in MainActivity.trustedCert.
 */
public final class HttpsTrustManager implements X509TrustManager {
    public final FensavanSession owner;
    public final X509TrustManager defaultTrustManager;

    public HttpsTrustManager(FensavanSession session) {
        X509TrustManager x509TrustManager = null;
        this.owner = session;
        String algorithm = TrustManagerFactory.getDefaultAlgorithm();
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(algorithm);
            // A null KeyStore initialises the factory with the platform's default trust anchors.
            trustManagerFactory.init((KeyStore) null);
            // Takes the first manager the factory returns. If anything fails, defaultTrustManager
            // is left null.
            x509TrustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
        } catch (Exception e) {
            Log.e("HttpsTrustManager", "Exception initializing trustManagerFactory " + e);
        }
        this.defaultTrustManager = x509TrustManager;
    }

    @Override
    public final void checkClientTrusted(X509Certificate[] chain, String authType) {
        Log.i("HttpsTrustManager", "509 checkClientTrusted ");
    }

    // Falls back to the certificates the user has already accepted; otherwise asks the user and rejects this attempt
    @Override
    public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        Log.i("HttpsTrustManager", "509 starting checkServerTrusted");
        Log.i("HttpsTrustManager", "509 chain length " + chain.length);
        int i = 0;
        while (i < chain.length) {
            Log.i("HttpsTrustManager", "509 CERTIFICATE INDEX " + i);
            Log.i("HttpsTrustManager", "509 CERTIFICATE " + chain[i].toString());
            i++;
        }
        try {
            this.defaultTrustManager.checkServerTrusted(chain, authType);
            Log.i("HttpsTrustManager", "509 default trust manager passed");
        } catch (CertificateException e) {
            Log.i("HttpsTrustManager", "509 certificate exception in default trust manager ");
            // Only chain[0], the server's own certificate, is compared, using its toString() text.
            if (!MainActivity.trustedCert.contains(chain[0].toString())) {
                Log.i("HttpsTrustManager", "509 cert NO matches trustedCert ");
                // The dialog runs asynchronously, so this handshake always fails. A later attempt
                // succeeds only if the certificate has been added to trustedCert by then.
                new TrustDialogThread(this, chain).start();
                throw new CertificateException("509 displayed dialog to trust cert and threw exception to stop verification");
            }
            Log.i("HttpsTrustManager", "509 cert YES matches trustedCert ");
        }
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        Log.i("HttpsTrustManager", "509 getAcceptedIssuers ");
        return null;
    }
}
