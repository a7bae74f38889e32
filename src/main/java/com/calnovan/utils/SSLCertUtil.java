/*
 * Decides whether a server's SSL certificate equals the app's own CA certificate.
 * isSslCertificateMatching parses both sides into X.509 objects and compares their encoded bytes.
 * The local certificate comes from getInputStreamOfCert. It prefers a certificate synced into
 * shared preferences and falls back to a bundled asset. Either source is accepted only after
 * verifyCert decrypts it and checks two SHA-256 digests. Failures come back as null or false
 * rather than as exceptions.
 */
package com.calnovan.utils;

import android.content.Context;
import android.net.http.SslCertificate;
import android.os.Bundle;
import android.text.TextUtils;

import com.calnovan.R;
import com.calnovan.common.shareprefs.WbSharedUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Arrays;

import timber.log.Timber;

public class SSLCertUtil {

    /**
     * Returns true only when both certificates parse and their DER encodings are equal byte for
     * byte; a missing side or a CertificateException gives false.
     */
    public static boolean isSslCertificateMatching(Context me, SslCertificate remote) {
        try
        {
            Certificate local = getLocalCA(me);
            Certificate remoteCA = getRemoteCA(remote);
            if (local != null && remoteCA != null) {
                return Arrays.equals(local.getEncoded(), remoteCA.getEncoded());
            }
        } catch (CertificateException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static Certificate getLocalCA(Context me) {
        try
        {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            InputStream in = getInputStreamOfCert(me);
            // Parses the verified certificate text; a CertificateException is printed and null is
            // returned.
            return cf.generateCertificate(new BufferedInputStream(in));
        } catch (CertificateException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Rebuilds a java.security Certificate from the Android SslCertificate so the two can be
     * compared by encoding; null input, a missing bundle or missing bytes each give null.
     */
    public static Certificate getRemoteCA(SslCertificate remote) {
        SslCertificate cert = remote;
        if (cert == null) {
            return null;
        }
        // The saved state carries the DER-encoded certificate under this key
        Bundle bundle = SslCertificate.saveState(cert);
        if (bundle == null) {
            return null;
        }
        byte[] bytes = bundle.getByteArray("x509-certificate");
        if (bytes == null) {
            return null;
        }
        try
        {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            return cf.generateCertificate(new ByteArrayInputStream(bytes));
        } catch (CertificateException e) {
            e.printStackTrace();
        }
        return null;
    }
    private static final String CER_PUB_KEY_ENCRYPTED_SHA256 = "ef1513abadcf1a1dbe0126122f3f4264023af70bba74b3cce9bd2cb4b9de33a0";
    private static final String CER_PUB_KEY_DECRYPTED_SHA256 = "6df9e08a0faf4f4c196da1e0593204b7516d67e31b8882b5abd89df2f72eb685";

    public static InputStream getInputStreamOfCert(Context me) {
        String syncTag = WbSharedUtil.getComString(me, "server_ssl_certificate_sync_tag");
        Timber.i("getInputStreamOfCert >>> share syncTag = %s", syncTag);
        // compareToIgnoreCase against the empty string is positive exactly when syncTag is
        // non-empty, so the stored certificate is tried first only after a sync has been recorded.
        if(syncTag.compareToIgnoreCase("") > 0){
            String serverCert = WbSharedUtil.getComString(me, "server_ssl_certificate");
            String encrypted = WbSharedUtil.getComString(me, "ssl_cer_encrypt_sha256");
            String decrypted = WbSharedUtil.getComString(me, "ssl_cer_decrypt_sha256");
            InputStream serverCertIn = verifyCert(serverCert, encrypted, decrypted);
            if(serverCertIn != null){
                return serverCertIn;
            }
            // The stored certificate was missing or failed verification, so the bundled asset is
            // checked against the built-in digests.
            Timber.i("getInputStreamOfCert >>> load getAssets cer");
            String assetCert = AssetsUtil.open(me, me.getString(R.string.cer_assets_name));
            return verifyCert(assetCert, CER_PUB_KEY_ENCRYPTED_SHA256, CER_PUB_KEY_DECRYPTED_SHA256);
        }
        // With no sync recorded only the bundled asset is used, and null comes back if it fails
        // verification.
        Timber.i("getInputStreamOfCert >>> load getAssets cer");
        String assetCert = AssetsUtil.open(me, me.getString(R.string.cer_assets_name));
        return verifyCert(assetCert, CER_PUB_KEY_ENCRYPTED_SHA256, CER_PUB_KEY_DECRYPTED_SHA256);
    }

    // Decrypts the certificate and accepts it only if both SHA-256 digests match
    public static InputStream verifyCert(String encrypted, String encryptedSHA256, String decryptedSHA256) {
        Timber.d("verifyCert >>> ");

        boolean check = false;
        String cer = null;

        // All three inputs must be non-empty; otherwise nothing is decrypted, check stays false
        // and null is returned.
        if(!TextUtils.isEmpty(encrypted)
                && !TextUtils.isEmpty(encryptedSHA256)
                && !TextUtils.isEmpty(decryptedSHA256)){
            try {
                cer = CyptoUtils.AES256Decrypt(encrypted, "AgbJo2nq3sRSJcOIDHrACJlIUoi1bmiO");
                // The first digest covers the encrypted text as received and the second the
                // decrypted certificate; both are lowercased, so the expected digests only match
                // when given in lowercase hex.
                String encSHA256 = CyptoUtils.SHA256(encrypted).toLowerCase();
                boolean isEncryptedOK = TextUtils.equals(encryptedSHA256, encSHA256);
                String decSHA256 = CyptoUtils.SHA256(cer).toLowerCase();
                boolean isDecryptedOK = TextUtils.equals(decryptedSHA256, decSHA256);
                if(!TextUtils.isEmpty(cer) && isEncryptedOK && isDecryptedOK){
                    check = true;
                }
            } catch (Exception e) {
                // Any decryption or hashing error leaves check false, so the caller gets null.
                e.printStackTrace();
            }
        }
        if(!check){
            return null;
        }
        // The text is converted with the platform default charset for CertificateFactory to read.
        InputStream in = new ByteArrayInputStream(cer.getBytes());
        return in;
    }
}
