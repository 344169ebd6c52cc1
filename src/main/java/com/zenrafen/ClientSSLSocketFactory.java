/*
 * Supplies TLS sockets for network clients. getSocketFactory sets up a shared TLS context and
 * returns the platform's certificate-checking factory, with a 10-second handshake timeout and a
 * session cache tied to the app instance. The createSocket overrides open their sockets from that
 * shared context.
 */
package com.zenrafen;

import android.net.SSLCertificateSocketFactory;
import android.net.SSLSessionCache;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class ClientSSLSocketFactory extends SSLCertificateSocketFactory {

    /**
     * Set only by getSocketFactory, so the createSocket overrides need it to have run first.
     */
    private static SSLContext sslContext;

    public ClientSSLSocketFactory(int handshakeTimeoutMillis) {
        super(handshakeTimeoutMillis);
    }

    public static SSLSocketFactory getSocketFactory() {
        SSLSocketFactory socketFactory = null;
        try {
            // Uses the platform's default trust managers to verify server certificates
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, null, null);
            socketFactory = getDefault(10 * 1000, new SSLSessionCache(AppData.getInstance()));
        } catch (Exception ignored) {
        }
        // Null if any step above threw, because the exception is swallowed.
        return socketFactory;
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean close) throws IOException, UnknownHostException {
        return sslContext.getSocketFactory().createSocket(socket, host, port, close);
    }

    @Override
    public Socket createSocket() throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }
}
