// Stand-in for the network between the SDK and its hosts: routes every host to the game-server stand-in on 127.0.0.1.
package com.brivador.stub;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.DnsResolver;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;

import java.net.InetAddress;

/**
 * Makes the {@link HttpClient} a host hands to {@code BrivadorSdk.setDefaultHttpClient}: every host
 * resolves to 127.0.0.1 and both http and https go in plain HTTP to the stand-in's port, so the
 * SDK's own addresses stay as they are.
 */
@SuppressWarnings("deprecation")
public final class LocalRouting {

    private LocalRouting() {
    }

    /** A client that sends every request to 127.0.0.1:{@code port}. */
    public static HttpClient newHttpClient(int port) {
        SchemeRegistry schemes = new SchemeRegistry();
        schemes.register(new Scheme("http", port, PlainSocketFactory.getSocketFactory()));
        schemes.register(new Scheme("https", port, PlainSocketFactory.getSocketFactory()));
        DnsResolver toLocalHost = host -> new InetAddress[] {
                InetAddress.getByAddress(host, new byte[] {127, 0, 0, 1})};
        return new DefaultHttpClient(new PoolingClientConnectionManager(schemes, toLocalHost));
    }
}
