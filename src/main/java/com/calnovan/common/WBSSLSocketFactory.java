/*
 * Builds TLS socket factories for the cz.msebera port of Apache HttpClient, with trust taken from
 * a given KeyStore that is either empty or holds one X.509 CA certificate read from a stream. The
 * constructor turns that trust store into trust managers and initializes its own SSLContext. Both
 * createSocket overrides hand out sockets from that context rather than from the parent. The
 * static helpers wire a keystore into a new instance with the browser-compatible hostname
 * verifier, and return the library's default factory if anything throws.
 */
package com.calnovan.common;

import cz.msebera.android.httpclient.conn.ssl.SSLSocketFactory;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import timber.log.Timber;

public class WBSSLSocketFactory extends SSLSocketFactory {

    private KeyManager[] keyManagers;
    /**
     * Created during field initialization, which runs after super(truststore); getInstance can
     * throw NoSuchAlgorithmException, which the constructor declares.
     */
    SSLContext sslContext = SSLContext.getInstance("TLS");

    public WBSSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException,
            KeyStoreException, UnrecoverableKeyException {
        super(truststore);

        // Trust managers come from the same truststore given to the parent; a null store makes the
        // factory fall back to the platform's default trust source.
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(truststore);
        TrustManager[] trustManagers = tmf.getTrustManagers();
        if (keyManagers != null || trustManagers != null) {
            Timber.i("WBSSLSocketFactory >>> ");
            // A fresh SecureRandom feeds the handshake; keyManagers is null at this point, so no
            // client certificate is configured.
            sslContext.init(keyManagers, trustManagers, new SecureRandom());

        }
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // Layers TLS over an already connected socket, such as a proxy tunnel; autoClose decides
        // whether closing the TLS socket also closes the underlying one.
        return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    }

    @Override
    public Socket createSocket() throws IOException {
        // Returns an unconnected socket that the HttpClient connects later.
        return sslContext.getSocketFactory().createSocket();
    }

    public void fixHttpsURLConnection(){
        // Process-wide side effect: every HttpsURLConnection opened afterwards uses this context's
        // trust, not only this client.
        HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
    }

    /**
     * Returns a store holding the certificate under alias "ca". A parse failure is only printed
     * and leaves ca null. The result is null only when the default keystore type cannot be
     * instantiated.
     */
    public static KeyStore getKeystoreOfCA(InputStream ins) {
        InputStream caInput = null;
        Certificate ca = null;

        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            // The finally block closes this wrapper, which also closes the caller's stream, so the
            // stream cannot be reused after this call.
            caInput = new BufferedInputStream(ins);
            ca = cf.generateCertificate(caInput);
        } catch (CertificateException e) {
            e.printStackTrace();
            ca = null;
        } finally {
            if (caInput != null) {
                try {
                    caInput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        String keyStoreType = KeyStore.getDefaultType();
        KeyStore keyStore = null;
        try {
            keyStore = KeyStore.getInstance(keyStoreType);
            // load(null, null) creates an empty store, which must happen before any entry can be
            // set.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return keyStore;
    }


    /**
     * Returns an empty store with no certificates; getFixedSocketFactory uses it as the
     * truststore.
     */
    public static KeyStore getKeystore() {
        String keyStoreType = KeyStore.getDefaultType();
        KeyStore keyStore = null;
        try {
            keyStore = KeyStore.getInstance(keyStoreType);
            keyStore.load(null, null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return keyStore;
    }

    /**
     * Any error is printed and the library's default socket factory is returned instead of this
     * class.
     */
    public static SSLSocketFactory getFixedSocketFactory() {
        try {
            WBSSLSocketFactory socketFactory = new WBSSLSocketFactory(WBSSLSocketFactory.getKeystore());
            socketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            return socketFactory;
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return SSLSocketFactory.getSocketFactory();
    }

    /**
     * 获取ssl连接socket连接
     */
    public static SSLSocketFactory getSocketFactory(InputStream cainput) {
        try {
            // getKeystoreOfCA reads and closes cainput before the factory is built.
            WBSSLSocketFactory socketFactory = new WBSSLSocketFactory(WBSSLSocketFactory.getKeystoreOfCA(cainput));
            socketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            return socketFactory;
        } catch (Throwable t) {
            t.printStackTrace();
            Timber.i("getSocketFactory >>> catch Throwable");
        }

        return SSLSocketFactory.getSocketFactory();
    }
}
