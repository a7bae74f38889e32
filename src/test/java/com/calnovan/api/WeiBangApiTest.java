/*
 * Robolectric tests for the update check and the file download, run against a local UpdateServer
 * that serves a temporary releases folder, plus tests of HTTPS pinning and of certificate
 * decryption. Each network test starts a server and points ConnectConf's main server at it. It
 * then fires an asynchronous call whose callback fills an AtomicReference, and await spins the
 * main looper until that reference is set. The server field is shared by startServer and
 * stopServer; tests that never start a server leave it null, and the HTTPS test runs its own
 * HttpsServer instead.
 */
package com.calnovan.api;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.calnovan.api.https.HttpsClient;
import com.calnovan.api.https.MyJsonHttpResponseHandler;
import com.calnovan.api.https.ProgressCallBack;
import com.calnovan.utils.CyptoUtils;
import com.calnovan.utils.SSLCertUtil;
import com.calnovan.vo.RNCodePushDetail;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class WeiBangApiTest {
    /**
     * APK and BUNDLE are both folder names under the releases directory and the app names the
     * check sends and expects back, so each must match in both places.
     */
    private static final String APK = "android-rtsschool-client";
    private static final String BUNDLE = "ANDROID-rtsschool";

    /**
     * TemporaryFolder gives each test a fresh root that JUnit deletes afterwards, so releases and
     * downloads never carry over between tests.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Filled with seeded random bytes in startServer; its MD5 and its length of 50,000 are what
     * the check and download tests expect back.
     */
    private final byte[] apk = new byte[50_000];
    private UpdateServer server;

    @After
    public void stopServer() {
        // The closed-port, HTTPS and cipher tests never call startServer, so server can still be
        // null here.
        if (server != null) server.stop();
    }

    /** Releases: a newer APK with flags, and a bundle "zip-1". */
    private void startServer() throws Exception {
        // Seed 7 makes the bytes, and so the expected MD5, the same on every run.
        new Random(7).nextBytes(apk);
        File dir = tmp.newFolder("releases");
        new File(dir, APK).mkdir();
        new File(dir, BUNDLE).mkdir();
        Files.write(new File(dir, APK + "/rtsrn_1.0.1_0101.apk").toPath(), apk);
        // These are the flags the check is expected to copy into the app entry: isforceupdate 1
        // and checkupdatetimesecond 600.
        Files.writeString(new File(dir, APK + "/update.json").toPath(), "{\"isforceupdate\":1,\"checkupdatetimesecond\":600}");
        Files.writeString(new File(dir, BUNDLE + "/bundle.zip").toPath(), "zip-1");
        // Port 0 lets the server pick a free port, which getPort reads back for ConnectConf and
        // for the expected URLs.
        server = new UpdateServer(dir, 0);
        ConnectConf.setMainServer("127.0.0.1", server.getPort(), 0);
    }

    /**
     * Polls every 10 ms for up to 30 seconds and idles the Robolectric main looper on each pass so
     * callbacks posted to the main thread can run; if the reference is still null at the deadline
     * the test fails with "no answer".
     */
    private static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30_000; ref.get() == null && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(getMainLooper()).idle();
        }
        assertNotNull("no answer", ref.get());
        return ref.get();
    }

    /**
     * Takes name/MD5 pairs, so (APK, "1.0.0", BUNDLE, md5) builds two details; an odd trailing
     * name is dropped by the integer division. The details go out with client version "1.0.0", and
     * the call blocks until the JSON answer arrives.
     */
    private static JSONObject check(String... namesAndMd5s) throws InterruptedException {
        RNCodePushDetail[] details = new RNCodePushDetail[namesAndMd5s.length / 2];
        for (int i = 0; i < details.length; i++) {
            details[i] = new RNCodePushDetail();
            details[i].setName(namesAndMd5s[2 * i]);
            details[i].setMd5(namesAndMd5s[2 * i + 1]);
        }
        AtomicReference<JSONObject> answer = new AtomicReference<>();
        WeiBangApi.checkAndGetReactNativeCodeApi("1.0.0", Arrays.asList(details), answer::set);
        return await(answer);
    }

    /**
     * Lowercase hex with two digits per byte, so an MD5 gives 32 characters, the form the asserted
     * md5 field is compared against.
     */
    private static String hex(String algorithm, byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance(algorithm).digest(data)) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    @Test
    public void checkListsOnlyAppsWhoseReleaseDiffers() throws Exception {
        startServer();
        // The APK is sent as "1.0.0", which differs from its release, while the bundle is sent
        // with the MD5 of "zip-1", the exact content of bundle.zip, so only the APK should come
        // back.
        JSONArray apps = check(APK, "1.0.0", BUNDLE, hex("MD5", "zip-1".getBytes())).getJSONObject("data").getJSONArray("apps");

        assertEquals(1, apps.length());
        JSONObject app = apps.getJSONObject(0);
        assertEquals(APK, app.getString("name"));
        assertEquals(hex("MD5", apk), app.getString("md5"));
        // The gzip field holds the download URL: plain http on the loopback host and server port,
        // then the release folder and the file name.
        assertEquals("http://127.0.0.1:" + server.getPort() + "/" + APK + "/rtsrn_1.0.1_0101.apk", app.getString("gzip"));
        assertEquals(1, app.getInt("isforceupdate"));
        assertEquals(600, app.getInt("checkupdatetimesecond"));
    }

    @Test
    public void downloadReportsProgressAndWritesTheBody() throws Exception {
        startServer();
        // The cache folder does not exist beforehand, so the final read succeeds only if the
        // download creates the parent folder itself.
        File out = new File(tmp.getRoot(), "cache/app.apk");
        // Holds the latest bytesWritten and totalSize; after success both must be 50,000, so the
        // last progress call has to report the whole body.
        long[] last = new long[2];
        AtomicReference<Boolean> ok = new AtomicReference<>();
        HttpsClient.getInstance().uiFileDownloadHttpGet("http://127.0.0.1:" + server.getPort() + "/" + APK + "/rtsrn_1.0.1_0101.apk", out, new ProgressCallBack() {
            public void onProgress(long bytesWritten, long totalSize) { last[0] = bytesWritten; last[1] = totalSize; }
            public void onSuccess() { ok.set(true); }
            public void onFailure() { ok.set(false); }
        });

        assertTrue(await(ok));
        assertArrayEquals(new long[] {apk.length, apk.length}, last);
        assertArrayEquals(apk, Files.readAllBytes(out.toPath()));
    }

    @Test
    public void unreachableServerAndEmptyUrlGiveTheLocalError() throws Exception {
        int closedPort;
        // Binding port 0 and closing the socket at once gives a port that was free a moment ago
        // and has no listener now, so the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) { closedPort = socket.getLocalPort(); }
        ConnectConf.setMainServer("127.0.0.1", closedPort, 0);
        JSONObject answer = check(APK, "1.0.0");
        // The expected local error is code -1 with no data field.
        assertEquals(-1, answer.getInt("code"));
        assertFalse(answer.has("data"));

        AtomicReference<JSONObject> empty = new AtomicReference<>();
        // An empty URL makes execute return null, yet the -1 answer still arrives through the
        // callback later, which is why await is needed.
        assertNull(new MyJsonHttpResponseHandler.Builder(RuntimeEnvironment.getApplication()).setUrl("").setDataCallBack(empty::set).execute());
        assertEquals(-1, await(empty).getInt("code"));
    }

    @Test
    public void httpsIsRefusedWithoutAVerifiedPinnedCertificate() throws Exception {
        File keys = new File(tmp.getRoot(), "keys.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", keys.getPath(),
                "-storetype", "PKCS12", "-storepass", "secret", "-alias", "s", "-keyalg", "RSA", "-dname", "CN=127.0.0.1").inheritIO().start();
        assertEquals(0, keytool.waitFor());
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(new FileInputStream(keys), "secret".toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, "secret".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        // Null trust managers and a null random source take the defaults; the server only needs
        // its own key.
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        // The reply is valid JSON of the declared 2 bytes, so the expected -1 rests on the
        // certificate and not on the body.
        https.createContext("/", exchange -> { exchange.sendResponseHeaders(200, 2); exchange.getResponseBody().write("{}".getBytes()); exchange.close(); });
        https.start();
        try {
            AtomicReference<JSONObject> answer = new AtomicReference<>();
            AtomicBoolean certException = new AtomicBoolean();
            new MyJsonHttpResponseHandler.Builder(RuntimeEnvironment.getApplication())
                    .setAsyncHttpClient(HttpsClient.getInstance().getAsyncHttpClient())
                    .setUrl("https://127.0.0.1:" + https.getAddress().getPort() + "/")
                    .setParamJson(new JSONObject())
                    .setHttpsClientCallback(() -> certException.set(true))
                    .setDataCallBack(answer::set)
                    .execute();
            assertEquals(-1, await(answer).getInt("code"));
            // The certificate callback must have fired, since the server's self-signed certificate
            // is not the pinned one.
            assertTrue(certException.get());
        } finally {
            // stop(0) closes at once without waiting for open exchanges, and it sits in finally so
            // a failed assertion does not leave the port bound.
            https.stop(0);
        }
    }

    @Test
    public void verifyCertAcceptsOnlyDataWhoseBothDigestsMatch() throws Exception {
        // Only the PEM markers around a dummy body: verifyCert is expected to hand back these
        // exact bytes.
        String plain = "-----BEGIN CERTIFICATE-----test-----END CERTIFICATE-----";
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The input is built the way verifyCert is expected to take it: AES in ECB mode with PKCS5
        // padding, then Base64.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("AgkEo9ku7fPRXcSKBWgRDPeEHvf6kaiS".getBytes(StandardCharsets.UTF_8), "AES"));
        String encrypted = Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        // encSha is the digest of the Base64 ciphertext and decSha the digest of the plaintext,
        // passed to verifyCert in that order.
        String encSha = CyptoUtils.SHA256(encrypted);
        String decSha = CyptoUtils.SHA256(plain);

        assertEquals(plain, new String(SSLCertUtil.verifyCert(encrypted, encSha, decSha).readAllBytes(), StandardCharsets.UTF_8));
        // With a wrong ciphertext digest here, and a wrong plaintext digest on the next line,
        // verifyCert must return null instead of a stream.
        assertNull(SSLCertUtil.verifyCert(encrypted, decSha, decSha));
        assertNull(SSLCertUtil.verifyCert(encrypted, encSha, encSha));
    }
}
