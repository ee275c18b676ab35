/*
 * Opens HTTP connections for Retrofit, pinning TLS trust to a key store bundled in the app assets
 * for requests to the app's own server. The constructor loads that store once and builds one
 * SSLContext, which every pinned connection reuses. For each request, openConnection picks the
 * pinned path or the parent OkClient path, based on a build flag, the URL prefix and a fixed time
 * cutoff checked once at construction.
 */
package com.lanmebex.android.api;

import android.content.Context;

import com.lanmebex.android.utils.BuildUtil;
import com.lanmebex.android.utils.Consts;
import com.lanmebex.android.utils.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import retrofit.client.OkClient;
import retrofit.client.Request;

public class PinningOkClient extends OkClient implements Consts.ApiConst {
    /**
     * Trusts only the certificates in the asset key store; its socket factory goes onto every
     * pinned connection.
     */
    private final SSLContext ssl;
    private final int READ_TIMEOUT = 15000;
    private final boolean verify = BuildUtil.shouldVerifyPinned();
    /**
     * Computed once per instance against a fixed epoch-millisecond cutoff, so an instance built
     * before the cutoff keeps pinning after it.
     */
    private final boolean expired = System.currentTimeMillis() > 1415672318000L;

    public PinningOkClient(Context context) {
        try {
            InputStream stream = context.getAssets().open("secret.pinstore");
            KeyStore bks = KeyStore.getInstance("BKS");
            bks.load(stream, "PINSTORE_PASSWORD".toCharArray());

            ssl = SSLContext.getInstance("TLS");
            TrustManagerFactory factory = TrustManagerFactory.getInstance("X509");
            factory.init(bks);
            ssl.init(null, factory.getTrustManagers(), null);
        } catch (Exception e) {
            // Any failure opening, loading or initializing the store aborts construction with an
            // Error instead of running unpinned.
            throw new Error("Pins unavailable, refusing to proceed", e);
        }
    }

    @Override
    protected HttpURLConnection openConnection(Request request) throws IOException {
        HttpURLConnection connection;

        // Pinning applies only when the build flag is on and the URL starts with the configured
        // server prefix; all other hosts go through the parent.
        boolean secure = verify && request.getUrl().startsWith(BuildUtil.getServer());
        if (secure && !expired) {
            connection = (HttpsURLConnection) new URL(request.getUrl()).openConnection();
            ((HttpsURLConnection) connection).setSSLSocketFactory(ssl.getSocketFactory());
        } else {
            // Fallback path: the connection comes from OkClient without the pinned socket factory,
            // and the 15-second read timeout is applied only here.
            if (expired) Log.w("pinning-client", "Certificate is expired, proceeding without trust...");
            connection = super.openConnection(request);
            connection.setReadTimeout(READ_TIMEOUT);
        }

        return connection;
    }
}
