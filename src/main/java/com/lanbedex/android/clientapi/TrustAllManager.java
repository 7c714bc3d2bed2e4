/*
 * An X509TrustManager whose two check methods return without throwing for any chain and auth type,
 * and whose list of accepted issuers is always empty.
 */
package com.lanbedex.android.clientapi;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Trusts every server certificate; nothing installs it (trust_all_ssl keeps the platform's checks).
 */
final class TrustAllManager implements X509TrustManager {
    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }
}
