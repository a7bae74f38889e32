// Stand-in for the app's update server (outside code this repository does not have), on the JDK's
// HTTP server over plain http on 127.0.0.1. It answers WeiBangApi's check-for-updates call and
// serves the release files of the folder it is given:
//   <releases>/<name>/<file>        the current release of app <name> (one file; any file name)
//   <releases>/<name>/update.json   optional flags of that release, e.g. {"isforceupdate": 1,
//                                   "ischeckupdateateverytimeload": 0, "checkupdatetimesecond": 600}
// POST /api/checkAndGetReactNativeCode {"version": "...", "apps": [{"name", "md5"}, ...]} answers
// {"code": 0, "data": {"apps": [...]}} listing each requested app whose release file's md5 differs
// from the requested md5, as {name, md5, gzip (the file's URL here), the update.json flags}.
// GET /<name>/<file> serves a release file.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateServer {
    private final Path mReleases;
    private final HttpServer mServer;

    /** Starts serving releasesDir on 127.0.0.1:port (0 picks a free port). */
    public UpdateServer(File releasesDir, int port) throws IOException {
        mReleases = releasesDir.toPath().toAbsolutePath().normalize();
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/api/checkAndGetReactNativeCode", this::check);
        mServer.createContext("/", this::serveFile);
        mServer.start();
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    private void check(HttpExchange exchange) throws IOException {
        try {
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            JSONArray requested = request.getJSONArray("apps");
            JSONArray apps = new JSONArray();
            for (int i = 0; i < requested.length(); i++) {
                String name = requested.getJSONObject(i).getString("name");
                File release = releaseFile(name);
                if (release == null) {
                    continue;
                }
                String md5 = md5(release);
                if (md5.equalsIgnoreCase(requested.getJSONObject(i).optString("md5"))) {
                    continue;
                }
                File meta = mReleases.resolve(name).resolve("update.json").toFile();
                JSONObject app = meta.isFile() ? new JSONObject(Files.readString(meta.toPath())) : new JSONObject();
                app.put("name", name).put("md5", md5)
                        .put("gzip", String.format("http://127.0.0.1:%d/%s/%s", getPort(), name, release.getName()));
                apps.put(app);
            }
            send(exchange, 200, "application/json", new JSONObject().put("code", 0).put("data", new JSONObject().put("apps", apps)).toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        Path path = mReleases.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
        if (!path.startsWith(mReleases) || !Files.isRegularFile(path)) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        send(exchange, 200, "application/octet-stream", Files.readAllBytes(path));
    }

    /** The one release file in <releases>/<name>, or null when there is none. */
    private File releaseFile(String name) {
        File[] files = mReleases.resolve(name).toFile().listFiles(f -> f.isFile() && !f.getName().equals("update.json"));
        return files == null || files.length == 0 ? null : files[0];
    }

    private static String md5(File file) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()))) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
