/*
 * Apache HttpClient SSL socket factory whose sockets come from its own TLS context, which is
 * initialized with the system default trust managers. Layered sockets, made by wrapping an
 * existing connection, are hostname-checked with the inherited verifier before they are returned.
 */
package com.cmcm.ad.data.dataProvider.adlogic.device;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;

public final class TlsSocketFactory extends SSLSocketFactory {
    public TlsSocketFactory(KeyStore truststore)
            throws NoSuchAlgorithmException, KeyManagementException,
            KeyStoreException, UnrecoverableKeyException {
        super(truststore);

        // Validate server certificates against the system trust store
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(
                TrustManagerFactory.getDefaultAlgorithm());
        tmf.init((KeyStore) null);
        // The sslContext field initializer has already run at this point, because instance
        // initializers run right after super returns.
        sslContext.init(null, tmf.getTrustManagers(), null);
    }

    @Override
    public final Socket createSocket(Socket socket,
                                     String host,
                                     int port,
                                     boolean autoClose) throws IOException {
        SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port,
                autoClose);
        // Throws when the certificate does not match host, so a mismatched socket is never
        // returned.
        getHostnameVerifier().verify(host, sslSocket);
        return sslSocket;
    }

    @Override
    public final Socket createSocket() throws IOException {
        // Returns an unconnected SSL socket; no hostname check happens here.
        return sslContext.getSocketFactory().createSocket();
    }

    SSLContext sslContext = SSLContext.getInstance("TLS");
}
