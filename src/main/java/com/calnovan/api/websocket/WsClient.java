/*
 * Adapts the Java-WebSocket client to a WsCallback, logging each socket event and forwarding it
 * when a callback is set. Ping and pong frames keep the library's default handling and are then
 * forwarded as onPing and onPong. close() drops the callback before closing, so events caused by
 * that close, onClose included, are no longer forwarded.
 */
package com.calnovan.api.websocket;

import java.net.URI;
import java.nio.ByteBuffer;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ServerHandshake;

import timber.log.Timber;

public class WsClient extends WebSocketClient {
    /**
     * Null after close(); every forwarding method checks it, so late socket events are only
     * logged.
     */
    protected WsCallback cbClient = null;

    /**
     * The callback may be null; the client then only logs events.
     */
    public WsClient(URI serverUri, WsCallback cb) {
        super(serverUri);
        this.cbClient = cb;
    }

    @Override
    public void onOpen(ServerHandshake handshakedata) {
        Timber.i("onOpen:");
        if (cbClient != null) {
            cbClient.onOpen(handshakedata);
        }
    }

    @Override
    public void onMessage(String message) {
        Timber.i("onMessage: %s", message);
        if (cbClient != null) {
            cbClient.onMessage(message);
        }
    }

    @Override
    public void onMessage(ByteBuffer message) {
        Timber.i("onMessage ByteBuffer:");
        if (cbClient != null) {
            cbClient.onMessage(message);
        }
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        Timber.i("onClose: code = " + code + " reason = " + reason + " remote = " + remote);
        if (cbClient != null) {
            cbClient.onClose(code, reason, remote);
        }
    }

    @Override
    public void onError(Exception ex) {
        Timber.i("onError: %s", ex.getMessage());
        if (cbClient != null) {
            cbClient.onError(ex);
        }
    }

    /** Overriding the Websocket Events to have Ping & Pong Receipt Logs */
    @Override
    public void onWebsocketPing(WebSocket conn, Framedata f) {
        Timber.i("onWebsocketPing:");
        // The super call keeps the library's default reply to a ping; the forward to the callback
        // comes after it.
        super.onWebsocketPing(conn, f);
        onPing();
    }

    @Override
    public void onWebsocketPong(WebSocket conn, Framedata f) {
        Timber.i("onWebsocketPong:");
        super.onWebsocketPong(conn, f);
        onPong();
    }

    @Override
    public void close() {
        Timber.i("close:");
        // Cleared before super.close() so callbacks fired while closing find no receiver.
        cbClient = null;
        super.close();
    }

    public void onPing() {
        if (cbClient != null) {
            cbClient.onPing();
        }
    }

    public void onPong() {
        if (cbClient != null) {
            cbClient.onPong();
        }
    }

    public static final String PINGSTR = "ping";
    public static final String DEBUG_TAG = "WsClient";
}
