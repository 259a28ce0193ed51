package com.brivador.uidebug;
import com.brivador.test.HostTestCase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
@RunWith(RobolectricTestRunner.class)
public class UiDebugTest extends HostTestCase {
    @Test public void t() throws Exception {
        java.net.InetAddress a = java.net.InetAddress.getByAddress("x.example", new byte[] {127,0,0,1});
        System.out.println("ADDR " + a + " port " + server.getPort());
        java.net.Socket s = org.apache.http.conn.scheme.PlainSocketFactory.getSocketFactory().createSocket((org.apache.http.params.HttpParams) null);
        try { new java.net.Socket().connect(new java.net.InetSocketAddress(a, server.getPort())); System.out.println("RAW OK"); } catch (Exception e) { System.out.println("RAW FAIL " + e); }
        try { org.apache.http.conn.scheme.PlainSocketFactory.getSocketFactory().connectSocket(s, new java.net.InetSocketAddress(a, server.getPort()), null, new org.apache.http.params.BasicHttpParams()); System.out.println("PSF OK"); } catch (Exception e) { System.out.println("PSF FAIL " + e); }
        try { org.apache.http.conn.scheme.PlainSocketFactory.getSocketFactory().connectSocket(new java.net.Socket(), new java.net.InetSocketAddress(a, server.getPort()), null, new org.apache.http.params.BasicHttpParams()); System.out.println("PSF2 OK"); } catch (Exception e) { System.out.println("PSF2 FAIL " + e); }
    }
}
