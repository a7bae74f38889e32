// Stand-in for the app's push server (outside code, not available here): a WebSocket server on
// Java-WebSocket that relays every message it receives to all connected clients and pushes a
// caller's message to them. Like the app's WsService, a message of 2048 chars or more goes out as a
// gzip-compressed binary frame, and a binary frame is read as gzip-compressed text.
package server;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class PushServer extends WebSocketServer {

    public static final int SIZE_TO_COMPRESS = 2048;

    public PushServer(InetSocketAddress address) {
        super(address);
    }

    /** Sends the message to every connected client, compressed when it is 2048 chars or longer. */
    public void push(String message) {
        if (message.length() < SIZE_TO_COMPRESS) {
            broadcast(message);
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(message.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        broadcast(out.toByteArray());
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        push(message);
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer message) {
        byte[] zipped = new byte[message.remaining()];
        message.get(zipped);
        try (GZIPInputStream gunzip = new GZIPInputStream(new ByteArrayInputStream(zipped))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = gunzip.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            push(out.toString("UTF-8"));
        } catch (IOException e) {
            // Not gzip data: dropped, as WsService drops a binary frame it cannot decode.
            onError(conn, e);
        }
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
    }

    @Override
    public void onStart() {
    }
}
