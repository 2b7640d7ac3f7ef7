/*
 * Makes every socket for Apache HTTP connections from its own TLS SSLContext rather than the
 * parent's. That context takes the owning FensavanSession's trustManager as its only trust
 * manager, so that manager decides which server certificates are accepted. The keyStore passed to
 * the superclass is not used by either createSocket override.
 */
package app.fensavan;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public final class TrustingSslSocketFactory extends SSLSocketFactory {
    public final SSLContext sslContext;

    public TrustingSslSocketFactory(FensavanSession owner, KeyStore keyStore) throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
        super(keyStore);
        this.sslContext = SSLContext.getInstance("TLS");
        // Key managers are left null, so the provider's defaults apply. The only TrustManager
        // supplied is owner.trustManager.
        this.sslContext.init(null, new TrustManager[]{owner.trustManager}, new SecureRandom());
    }

    @Override
    public final Socket createSocket() throws IOException {
        return this.sslContext.getSocketFactory().createSocket();
    }

    /**
     * The layered form wraps an existing connected socket in TLS for the given host and port.
     * autoClose decides whether closing the TLS socket also closes the underlying one.
     */
    @Override
    public final Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        return this.sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    }
}
