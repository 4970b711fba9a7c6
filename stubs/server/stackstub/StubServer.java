// Stand-in of the app's backend server, for development and tests only.
package stackstub;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import okhttp3.Protocol;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * HTTPS stand-in of the app's backend on 127.0.0.1, with its own self-signed certificate
 * (for 127.0.0.1 and localhost) written to a PKCS12 truststore (password "changeit") and a PEM.
 *
 * <pre>
 * java stackstub.StubServer --port 8443 --quota 10737418240 --user alice:secret[:BASE32TOTPSECRET]
 *     [--user ...] --truststore target/stub-truststore.p12
 * </pre>
 */
public final class StubServer {
    private static final Logger MWS_LOG = Logger.getLogger(MockWebServer.class.getName());

    private final MockWebServer server = new MockWebServer();
    private final HeldCertificate certificate;
    private final Path trustStore;
    private final boolean tempTrustStore;

    private StubServer(int port, long quotaBytes, Path trustStore, boolean temp, List<String> users) throws IOException {
        MWS_LOG.setLevel(Level.WARNING);
        System.setProperty("java.awt.headless", "true");
        if (quotaBytes < 0) throw new IllegalArgumentException("quota must be >= 0");
        this.trustStore = trustStore;
        this.tempTrustStore = temp;
        certificate = new HeldCertificate.Builder()
            .commonName("localhost")
            .addSubjectAlternativeName("127.0.0.1")
            .addSubjectAlternativeName("localhost")
            .duration(365, TimeUnit.DAYS)
            .build();
        writeTrustStore();
        HandshakeCertificates serverCerts = new HandshakeCertificates.Builder().heldCertificate(certificate).build();
        server.useHttps(serverCerts.sslSocketFactory(), false);
        server.setProtocols(List.of(Protocol.HTTP_1_1));
        server.setDispatcher(new Api(server, quotaBytes, users));
        server.start(InetAddress.getByName("127.0.0.1"), port);
        System.out.println("stub server listening on " + url());
    }

    /** Starts on port (0 picks a free one); users are "name:password" or "name:password:BASE32TOTPSECRET". The truststore goes to a temp file. */
    public static StubServer start(int port, long quotaBytes, String... users) throws IOException {
        return new StubServer(port, quotaBytes, Files.createTempFile("stub-truststore", ".p12"), true, Arrays.asList(users));
    }

    /** As start(port, quotaBytes, users), with the truststore written to trustStore (and a PEM beside it). */
    public static StubServer start(int port, long quotaBytes, Path trustStore, String... users) throws IOException {
        return new StubServer(port, quotaBytes, trustStore, false, Arrays.asList(users));
    }

    /** https://127.0.0.1:PORT, without a trailing slash. */
    public String url() {
        return "https://127.0.0.1:" + server.getPort();
    }

    public int port() {
        return server.getPort();
    }

    /** The PKCS12 truststore holding the server certificate; password "changeit". */
    public Path trustStorePath() {
        return trustStore;
    }

    /** The server certificate as PEM, written beside the truststore. */
    public Path pemPath() {
        String name = trustStore.getFileName().toString();
        return trustStore.resolveSibling(name.replaceAll("\\.p12$", "") + ".pem");
    }

    /** Trust material for an in-process client: sslSocketFactory() and trustManager(). */
    public HandshakeCertificates clientCertificates() {
        return new HandshakeCertificates.Builder().addTrustedCertificate(certificate.certificate()).build();
    }

    /** The current TOTP code for a Base32 secret, as an authenticator app would show it. */
    public static String totpNow(String base32Secret) {
        return Totp.code(Totp.base32(base32Secret), System.currentTimeMillis() / 1000 / 30);
    }

    public void shutdown() {
        try {
            server.shutdown();
        } catch (IOException e) {
            // already closed
        }
        if (tempTrustStore) {
            try {
                Files.deleteIfExists(trustStore);
                Files.deleteIfExists(pemPath());
            } catch (IOException e) {
                // best effort
            }
        }
    }

    private void writeTrustStore() throws IOException {
        Path dir = trustStore.toAbsolutePath().getParent();
        if (dir != null) Files.createDirectories(dir);
        try (OutputStream out = Files.newOutputStream(trustStore)) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(null, null);
            ks.setCertificateEntry("stack-stub", certificate.certificate());
            ks.store(out, "changeit".toCharArray());
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        Files.writeString(pemPath(), certificate.certificatePem());
    }

    public static void main(String[] args) throws Exception {
        int port = 8443;
        long quota = 10L << 30;
        Path trustStore = Paths.get("target/stub-truststore.p12");
        List<String> users = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            String value = i + 1 < args.length ? args[i + 1] : null;
            switch (args[i]) {
                case "--port" -> port = Integer.parseInt(value);
                case "--quota" -> quota = Long.parseLong(value);
                case "--user" -> users.add(value);
                case "--truststore" -> trustStore = Paths.get(value);
                default -> {
                    System.err.println("usage: StubServer [--port N] [--quota BYTES] --user name:password[:BASE32TOTPSECRET]... [--truststore FILE.p12]");
                    System.exit(2);
                }
            }
            if (value == null) {
                System.err.println("missing value for " + args[i]);
                System.exit(2);
            }
            i++;
        }
        StubServer s = start(port, quota, trustStore, users.toArray(new String[0]));
        Runtime.getRuntime().addShutdownHook(new Thread(s::shutdown));
        new CountDownLatch(1).await();
    }
}
