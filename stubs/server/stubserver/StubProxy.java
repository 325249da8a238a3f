// Stand-in for the network between the app and its server: an HTTP proxy that ends TLS for the app's hosts.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * Listens on 127.0.0.1 and sends every request to the local server: plain requests in absolute
 * form are passed on as they are, and a CONNECT tunnel is answered, its TLS ended with a
 * certificate made here for all the app's hosts, and the clear text passed on. It becomes the
 * JVM's http and https proxy, and the default HttpsURLConnection socket factory trusts that
 * certificate.
 */
final class StubProxy {
    static final String[] HOSTS = {"api.service.example", "app.api.example", "api.practice.example",
            "app.api.training-exam.example", "api.course.example", "api.example",
            "app.api.training-portal.example", "base.nginx.example"};
    private final int target;
    private final SSLSocketFactory serverTls;
    private final ServerSocket listener;

    StubProxy(int target) throws IOException {
        this.target = target;
        HeldCertificate.Builder builder = new HeldCertificate.Builder().commonName("stub server");
        for (String host : HOSTS) {
            builder.addSubjectAlternativeName(host);
        }
        HeldCertificate cert = builder.build();
        serverTls = new HandshakeCertificates.Builder().heldCertificate(cert).build().sslSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(new HandshakeCertificates.Builder()
                .addTrustedCertificate(cert.certificate()).build().sslSocketFactory());
        listener = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        daemon(this::accept);
        String port = String.valueOf(listener.getLocalPort());
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", port);
        }
    }

    private void accept() {
        while (true) {
            try {
                Socket client = listener.accept();
                daemon(() -> serve(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket client) {
        try {
            byte[] head = readHead(client.getInputStream());
            String line = new String(head, StandardCharsets.ISO_8859_1).split("\r\n", 2)[0];
            Socket server = new Socket(InetAddress.getLoopbackAddress(), target);
            if (line.startsWith("CONNECT ")) {
                String authority = line.split(" ")[1];
                client.getOutputStream().write(
                        "HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                SSLSocket tls = (SSLSocket) serverTls.createSocket(client,
                        authority.substring(0, authority.lastIndexOf(':')), client.getPort(), true);
                tls.setUseClientMode(false);
                pipe(tls, server);
            } else {
                server.getOutputStream().write(head);
                pipe(client, server);
            }
        } catch (IOException e) {
            close(client);
        }
    }

    /** Reads up to and including the blank line that ends the request head. */
    private static byte[] readHead(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int b, matched = 0;
        while (matched < 4 && (b = in.read()) != -1) {
            out.write(b);
            matched = (b == (matched % 2 == 0 ? '\r' : '\n')) ? matched + 1 : (b == '\r' ? 1 : 0);
        }
        if (matched < 4) {
            throw new IOException("request head cut short");
        }
        return out.toByteArray();
    }

    /** Copies both ways until either side ends, then closes both. */
    private static void pipe(Socket a, Socket b) {
        daemon(() -> copy(a, b));
        copy(b, a);
    }

    private static void copy(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
                out.flush();
            }
        } catch (IOException ignored) {
        } finally {
            close(from);
            close(to);
        }
    }

    private static void close(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }

    static void daemon(Runnable r) {
        Thread t = new Thread(r, "stub-server");
        t.setDaemon(true);
        t.start();
    }
}
