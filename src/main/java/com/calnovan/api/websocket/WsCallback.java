/*
 * Receives the WebSocket events that WsClient forwards: open, text or binary messages, close,
 * errors, and received ping or pong frames.
 */
package com.calnovan.api.websocket;

import java.nio.ByteBuffer;

import org.java_websocket.handshake.ServerHandshake;

public interface WsCallback {
    public void onOpen(ServerHandshake handshake);

    public void onMessage(ByteBuffer msgBuffer);

    public void onMessage(String message);

    public void onClose(int code, String reason, boolean remote);

    public void onError(Exception ex);

    public void onPing();

    public void onPong();
}
