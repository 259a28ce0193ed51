// Stand-in for the network between the SDK and its hosts: routes every host to the game-server stand-in on 127.0.0.1.
package com.brivador.stub;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.DnsResolver;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SchemeSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.HttpParams;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Makes the {@link HttpClient} a host hands to {@code BrivadorSdk.setDefaultHttpClient}: every host
 * resolves to 127.0.0.1 and both http and https go in plain HTTP to the stand-in's port, so the
 * SDK's own addresses (and Host headers) stay as they are.
 */
@SuppressWarnings("deprecation")
public final class LocalRouting {

    private LocalRouting() {
    }

    /** A client that sends every request to 127.0.0.1:{@code port}. */
    public static HttpClient newHttpClient(int port) {
        SchemeRegistry schemes = new SchemeRegistry();
        schemes.register(new Scheme("http", port, toPort(port)));
        schemes.register(new Scheme("https", port, toPort(port)));
        DnsResolver toLocalHost = host -> new InetAddress[] {
                InetAddress.getByAddress(host, new byte[] {127, 0, 0, 1})};
        return new DefaultHttpClient(new PoolingClientConnectionManager(schemes, toLocalHost));
    }

    /**
     * Plain sockets to {@code port}: the client's route already carries 80 or 443 for an address
     * without a port, so the scheme's own port alone would not be used.
     */
    private static SchemeSocketFactory toPort(int port) {
        PlainSocketFactory plain = PlainSocketFactory.getSocketFactory();
        return new SchemeSocketFactory() {
            @Override
            public Socket createSocket(HttpParams params) {
                return plain.createSocket(params);
            }

            @Override
            public Socket connectSocket(Socket socket, InetSocketAddress remote, InetSocketAddress local,
                    HttpParams params) throws IOException {
                return plain.connectSocket(socket, new InetSocketAddress(remote.getAddress(), port), local, params);
            }

            @Override
            public boolean isSecure(Socket socket) {
                return false;
            }
        };
    }
}
