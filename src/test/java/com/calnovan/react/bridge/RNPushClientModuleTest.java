/*
 * Tests the push client bridge module against a PushServer listening on a free loopback port. Each
 * test calls setup with a ws URL and polls status() until the expected state appears. Messages go
 * out through module.send, and whatever the module reports back arrives as device events that a
 * listener collects into the events queue. The server subclass also records every binary frame it
 * receives, which shows when the module sends compressed data.
 */
package com.calnovan.react.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.calnovan.utils.ZipStrUtil;

import org.java_websocket.WebSocket;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import server.PushServer;

/** RNPushClientModule -> WsService -> WsClient against the push server replacement on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class RNPushClientModuleTest {

    /**
     * Sizes of binary frames the server received; used only to prove that a long message went out
     * as binary.
     */
    private final BlockingQueue<Integer> binaryFramesIn = new LinkedBlockingQueue<>();
    /**
     * Port 0 lets the OS pick a free port, which is read after start.
     */
    private final PushServer server = new PushServer(new InetSocketAddress("127.0.0.1", 0)) {
        @Override
        public void onMessage(WebSocket conn, ByteBuffer message) {
            binaryFramesIn.add(message.remaining());
            super.onMessage(conn, message);
        }
    };
    private final BlockingQueue<ReadableMap> events = new LinkedBlockingQueue<>();
    private RNPushClientModule module;
    private String url;

    @Before
    public void startServerAndModule() throws Exception {
        // Address reuse lets a new server bind while the previous test's sockets may still be in
        // TIME_WAIT.
        server.setReuseAddr(true);
        server.start();
        // start() returns before the port is bound, so this polls for up to 500 x 10 ms, i.e. 5 s,
        // for it.
        for (int i = 0; i < 500 && server.getPort() <= 0; i++) Thread.sleep(10);
        url = "ws://127.0.0.1:" + server.getPort();
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        // The module is taken from the list AppReactPackage creates, without an instance manager.
        for (NativeModule m : new AppReactPackage().createNativeModules(context)) {
            if (m instanceof RNPushClientModule) module = (RNPushClientModule) m;
        }
        // Only events named EVENT_NAME are queued; any other device event is ignored.
        context.addDeviceEventListener((name, data) -> {
            if (RNPushClientModule.EVENT_NAME.equals(name)) events.add((ReadableMap) data);
        });
    }

    @After
    public void stop() throws Exception {
        // The client is closed before the server stops; stop waits up to 1000 ms for connections
        // to close.
        module.close();
        server.stop(1000);
    }

    private void setup(String serverUrl) {
        WritableMap info = Arguments.createMap();
        info.putString("url", serverUrl);
        module.setup(info);
    }

    private String status() {
        // An array lets the anonymous promise write the value. The value is read as soon as status
        // returns, so it stays null unless the promise was settled within that call.
        String[] status = new String[1];
        module.status(new Promise() {
            @Override
            public void resolve(Object value) {
                assertEquals(200, ((ReadableMap) value).getInt("code"));
                status[0] = ((ReadableMap) value).getString("status");
            }

            @Override
            public void reject(String code, String message) {
                fail(message);
            }
        });
        return status[0];
    }

    private void awaitStatus(String want) throws InterruptedException {
        // Polls for up to 5 s; the final assertion reports the last status if it never matched.
        for (int i = 0; i < 500 && !want.equals(status()); i++) Thread.sleep(10);
        assertEquals(want, status());
    }

    private String nextMessage() throws InterruptedException {
        // Waits up to 5 s for the next event and checks its shape: code 200, the received-message
        // name, and an empty error and reason.
        ReadableMap event = events.poll(5, TimeUnit.SECONDS);
        assertNotNull("no PushClient event", event);
        assertEquals(200, event.getInt("code"));
        assertEquals("webSocketDidReceiveMessage", event.getString("name"));
        assertEquals("", event.getString("error"));
        assertEquals("", event.getString("reason"));
        return event.getString("message");
    }

    @Test
    public void setupOpensAndASentMessageComesBackAsAnEvent() throws Exception {
        // Before any setup, status reports "noSocket".
        assertEquals("noSocket", status());
        setup(url);
        awaitStatus("open");
        module.send("hello push");
        assertEquals("hello push", nextMessage());
    }

    @Test
    public void longMessageMakesTheRoundTripCompressed() throws Exception {
        String longMessage = "0123456789abcdef".repeat(128); // 2048 chars: the compression threshold
        setup(url);
        awaitStatus("open");
        module.send(longMessage);
        assertEquals(longMessage, nextMessage());
        // A binary frame at the server shows that the long message was sent compressed.
        assertNotNull("the server got no binary frame", binaryFramesIn.poll(5, TimeUnit.SECONDS));
        // The string form of the same compression gives the text back too.
        assertEquals(longMessage, ZipStrUtil.unCompress(ZipStrUtil.compress(longMessage)));
    }

    @Test
    public void closeEndsInClosedWithoutASecondOnClose() throws Exception {
        setup(url);
        awaitStatus("open");
        module.close();
        awaitStatus("closed");
        // A late onClose of the closed socket must not end the next connection.
        setup(url);
        awaitStatus("open");
        // Waits until the server has exactly one connection, so the old socket's close has already
        // been handled before the send.
        for (int i = 0; i < 500 && server.getConnections().size() != 1; i++) Thread.sleep(10);
        module.send("still open");
        assertEquals("still open", nextMessage());
        assertEquals("open", status());
    }

    @Test
    public void refusedConnectionEndsInClosed() throws Exception {
        int port;
        // Binds a free port and releases it at once, so nothing listens there and the connection
        // is refused.
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = free.getLocalPort();
        }
        setup("ws://127.0.0.1:" + port);
        awaitStatus("closed");
    }
}
