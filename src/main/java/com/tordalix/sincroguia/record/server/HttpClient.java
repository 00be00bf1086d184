/*
 * Builds Apache's DefaultHttpClient with the caller's parameters and its own connection manager.
 * Plain http goes out on port 80. https on port 443 goes through TlsSocketFactory, which connects
 * a plain socket with the configured timeout and wraps it in a TLS socket from the platform's
 * default factory. It then turns on host name checking and completes the handshake before it hands
 * the socket back.
 */
package com.tordalix.sincroguia.record.server;

import android.content.Context;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.HttpInetSocketAddress;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeLayeredSocketFactory;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.BasicClientConnectionManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Client of the PVR requests: Apache's DefaultHttpClient with the caller's connection parameters.
 * Its https scheme opens the platform's default TLS sockets (trusted certificates, host name checked),
 * as the platform's own older Apache SSLSocketFactory doesn't fit this client.
 */
public class HttpClient extends DefaultHttpClient {

    public HttpClient(Context context, HttpParams params) {
        super(params);
    }

    @Override
    protected ClientConnectionManager createClientConnectionManager() {
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
        registry.register(new Scheme("https", 443, new TlsSocketFactory()));
        return new BasicClientConnectionManager(registry);
    }

    private static class TlsSocketFactory implements SchemeLayeredSocketFactory {

        @Override
        public Socket createSocket(HttpParams params) {
            return new Socket();
        }

        @Override
        public Socket connectSocket(Socket socket, InetSocketAddress remote, InetSocketAddress local, HttpParams params)
                throws IOException {
            Socket plain = socket != null ? socket : new Socket();
            if (local != null)
                plain.bind(local);
            // The timeout comes from the parameters, in milliseconds; 0 waits without limit.
            plain.connect(remote, HttpConnectionParams.getConnectionTimeout(params));
            // The HttpHost name the request targeted is preferred, so the certificate is checked
            // against that name rather than against a resolved address.
            String host = remote instanceof HttpInetSocketAddress
                    ? ((HttpInetSocketAddress) remote).getHttpHost().getHostName() : remote.getHostName();
            return createLayeredSocket(plain, host, remote.getPort(), params);
        }

        @Override
        public Socket createLayeredSocket(Socket socket, String target, int port, HttpParams params) throws IOException {
            // autoClose is true, so closing the TLS socket also closes the wrapped plain socket.
            SSLSocket tls = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, target, port, true);
            SSLParameters check = tls.getSSLParameters();
            // With the HTTPS algorithm set, the handshake fails when the certificate does not name
            // the target host.
            check.setEndpointIdentificationAlgorithm("HTTPS");
            tls.setSSLParameters(check);
            // Handshaking here makes certificate and name failures throw from connectSocket rather
            // than on the first read.
            tls.startHandshake();
            return tls;
        }

        @Override
        public boolean isSecure(Socket socket) {
            return true;
        }
    }
}
