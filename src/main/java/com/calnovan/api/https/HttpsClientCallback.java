package com.calnovan.api.https;

/**
 * Told when a request failed on the server's certificate.
 */
public interface HttpsClientCallback {
    void onCertException();
}
