/*
 * Manages one WebSocket connection through WsClient, acting as its callback. It turns socket
 * events into ConnectionStatus changes and decoded messages for the registered handlers. connect()
 * replaces any existing client, turns off the library's lost-connection check and reports
 * CONNECTING. The link is then kept alive by sendPing(), which is throttled to gaps of more than
 * 120 seconds. Strings of 2048 characters or more go out compressed as binary frames, and incoming
 * binary frames are decompressed before they reach MessageHandler. The socket thread can clear the
 * client field, so the sending and status methods read it into a local variable before use.
 */
package com.calnovan.api.websocket;

import com.calnovan.utils.ZipStrUtil;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.ByteBuffer;
import java.util.Locale;

import org.java_websocket.handshake.ServerHandshake;

import timber.log.Timber;

public class WsService implements WsCallback {
    public static final String DEBUG_TAG = "WsService";


    public static final String WS_URL_FORMAT = "ws://%s:%d";


    /**
     * getSimpleName() yields "WsService", so the actions are "WsService.START" and
     * "WsService.STOP".
     */
    public final static String ACTION_START = WsService.class.getSimpleName() + ".START";
    public final static String ACTION_STOP = WsService.class.getSimpleName() + ".STOP";

    // for ZCMP compress protocol
    public static final int SIZE_TO_COMPRESS = 2048;

    private File mPrintFile;

    /**
     * Set only by connect_old; connect(String) leaves them at -1 and empty.
     */
    private int mPort = -1;
    private String mHost = "";
    private String mUid = "";

    private WsClient mWsClient = null;

    // 上次收到服务器发送回来的消息的时间
    private long mLastRecvMsgTime = 0;

    // 上次发送ping包的时间
    private long mLastPingTime = 0;

    // 接受pong包时间
    private long pongTime = -1;

    public enum ConnectionStatus {
        INITIAL, CONNECTING, CONNECTED, NOTCONNECTED_WAITINGFORINTERNET, NOTCONNECTED_USERDISCONNECT, NOTCONNECTED_NETERROR, NOTCONNECTED_UNKNOWNREASON, NOTCONNECTED_UNREACHABLE, NOTCONNECTED_HEARTBEAT_FAIL
    }

    private static WsService sInstance = null;

    /**
     * Returns a new, separate service on every call, not the shared sInstance; only getInstance()
     * reuses one.
     */
    public static synchronized WsService createInstance() {
        return new WsService();
    }

    /**
     * Creates the shared instance on first use; synchronized so that concurrent first calls build
     * only one.
     */
    public static synchronized WsService getInstance() {
        if (sInstance == null) {
            sInstance = new WsService();
        }
        return sInstance;
    }

    private WsService() {

    }

    public long getLastRecvMsgTime() {
        return mLastRecvMsgTime;
    }

    public long getLastPingTime() {
        return mLastPingTime;
    }

    /**
     * Closes and drops the current client and resets both timestamps. WsClient.close() clears its
     * callback first, so this service gets no onClose for it, and callers report the resulting
     * status themselves.
     */
    private void end() {
        writePrint("end WsService");
        if (mWsClient != null) {
            mWsClient.close();
            mWsClient = null;
            writePrint("end WsService mWsClient = null.");
        }
        mLastRecvMsgTime = 0;
        mLastPingTime = 0;

    }

    public void connect_old(String ip, int port, String uid) {
        writePrint("--------------------------------------connect");
        String wsUrl = String.format(Locale.US, WS_URL_FORMAT, ip, port);
        writePrint("Connecting with URL: " + wsUrl);
        mHost = ip;
        mUid = uid;
        mPort = port;
        URI uri = URI.create(wsUrl);
        // end() clears the old client's callback, so its closing is never reported through onClose
        // here.
        if (null != mWsClient) {
            writePrint("connect: this.mWsClient != null, first end() it");
            end();
        }
        mWsClient = new WsClient(uri, this);

        mWsClient.setConnectionLostTimeout(0);// 关闭websocket默认的连接丢失检测

        writePrint(String.format("connect new mWsClient = %s", mWsClient));

        mWsClient.connect();
        changeStatus(ConnectionStatus.CONNECTING);
    }

    public void connect(String wsUrl) {
        writePrint("--------------------------------------connect");
        writePrint("Connecting with URL: " + wsUrl);

        URI uri = URI.create(wsUrl);
        if (null != mWsClient) {
            writePrint("connect: this.mWsClient != null, first end() it");
            end();
        }
        mWsClient = new WsClient(uri, this);


        mWsClient.setConnectionLostTimeout(0);// 关闭websocket默认的连接丢失检测

        writePrint(String.format("connect new mWsClient = %s", mWsClient));

        // The CONNECTING status is set before connect() starts, so the socket thread's onOpen or
        // onClose always comes after it.
        changeStatus(ConnectionStatus.CONNECTING);
        mWsClient.connect();
    }

    /**
     * Reads the field once so that a concurrent end() cannot null it between the null check and
     * isOpen().
     */
    public boolean isConnected() {
        WsClient client = mWsClient;
        return client != null && client.isOpen();
    }

    // WebSocket心跳机制确认WebSocket连接的有效性
    public void sendPing() {
        WsClient client = mWsClient;
        if (client == null || !client.isOpen()) {
            return;
        }
        writePrint("--------------------------------------sendPing");
        long current = System.currentTimeMillis();
        // Whole seconds only. With mLastPingTime at 0, as after end(), the gap is huge and the
        // ping is sent. 120.9 s truncates to 120 and is skipped; 121 s is sent. The time is
        // updated only when a ping actually goes out.
        long secondsSinceLastPing = (current - mLastPingTime) / 1000;
        if (secondsSinceLastPing > 120) {// 发送ping时间间隔至少要大于120秒
            mLastPingTime = current;
            client.sendPing();
        } else {
            writePrint("cancel frequent sendPing when interval <= 120, this time is: " + (System.currentTimeMillis() - mLastPingTime) / 1000);
        }
    }

    public void disconnect() {
        writePrint("disconnect");
        end();
        // WsClient.close() drops the onClose of this close, so the disconnect is reported here.
        changeStatus(ConnectionStatus.NOTCONNECTED_USERDISCONNECT);


    }

    private ConnectionStatus connectionStatus = ConnectionStatus.INITIAL;

    /**
     * Only a real change reaches the handler: a second CONNECTING while already CONNECTING is
     * logged but not delivered. The stored status changes even when no handler is set.
     */
    private void changeStatus(ConnectionStatus status) {
        writePrint("changeStatus -> " + status.toString());
        if (connectionStatus != status) {
            connectionStatus = status;
            if (mStatusHandler != null) {
                mStatusHandler.handleStatus(status);
            }
        }
    }

    private MessageHandler mMessageHandler = null;
    private StatusHandler mStatusHandler = null;

    /**
     * Replaces both handlers; passing null clears one, after which those messages or status
     * changes are dropped.
     */
    public void setCallback(MessageHandler mh, StatusHandler sh) {
        if (mMessageHandler != mh) {
            mMessageHandler = mh;
        }
        if (mStatusHandler != sh) {
            mStatusHandler = sh;
        }
    }

    public interface MessageHandler {
        public void handleMessage(String message);

        public void handleMessage(String message, int delay);
    }

    public interface StatusHandler {

        public void handleStatus(ConnectionStatus status);
    }

    public interface keepLiveHandler {

        public void handleLive();
    }

    /**
     * 发送入口, 超过SIZE_TO_COMPRESS的消息压缩后发送
     */
    public void sendString(String message) {
        // Length counts UTF-16 chars, not bytes: 2047 chars go as a text frame, 2048 or more as
        // compressed binary.
        int len = message.length();
        writePrint("sendString message length: " + len);

        if (len >= SIZE_TO_COMPRESS) {
            sendZcmp(message);
        } else {
            send(message);
        }
    }

    protected void send(String message) {
        writePrint("try send");
        // Read once: the socket thread's onClose may null the field between the check and the call.
        WsClient client = mWsClient;
        writePrint(String.format("try send mWsClient = %s", client));
        if (client == null || !client.isOpen()) {
            return;
        }

        writePrint("send mWsClient is ok, invoked");
        writePrint("send: " + message);
        client.send(message);
    }

    /**
     * If compression throws IOException, the stack trace is printed and the message is dropped;
     * the caller is not told.
     */
    protected void sendZcmp(String message) {
        writePrint("try sendZcmp");

        WsClient client = mWsClient;
        if (client == null || !client.isOpen()) {
            return;
        }

        byte[] zipBytes = null;

        writePrint("sendZcmp mWsClient is ok, invoked");
        writePrint("send: " + message);

        int len = message.length();
        writePrint("sendStringZcmp before zip length: " + len);

        try {
            zipBytes = ZipStrUtil.compressToBytes(message);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        len = zipBytes.length;
        writePrint("sendStringZcmp after zip length: " + len);
        client.send(zipBytes);
    }

    @Override
    public void onOpen(ServerHandshake handshakedata) {
        writePrint("onOpen ");
        changeStatus(ConnectionStatus.CONNECTED);
    }

    @Override
    public void onMessage(String message) {
        // Stamped before dispatch, so it records receipt even when no handler is set.
        mLastRecvMsgTime = System.currentTimeMillis();

        writePrint("onMessage length = " + message.length());
        if (mMessageHandler != null) {
            mMessageHandler.handleMessage(message);
        }
    }

    /**
     * 5 * 60 * 1000 = 300000 ms, five minutes.
     */
    public static final int MAX_RESP_TIMEOUT = 5 * 60 * 1000;

    /**
     * Decompresses the buffer's whole backing array. If that throws, the frame is dropped before
     * the handler, but the receive time was already updated.
     */
    @Override
    public void onMessage(ByteBuffer msgBuffer) {
        writePrint("onMessageBytes zip length = " + msgBuffer.array().length);
        mLastRecvMsgTime = System.currentTimeMillis();


        String message = "";
        try {
            message = ZipStrUtil.unCompressFromBytes(msgBuffer.array());
            writePrint("onMessageBytes unzip length = " + message.length());
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        if (mMessageHandler != null) {
            mMessageHandler.handleMessage(message);
        }
    }

    public static final int DEBUG_MSG_MAX_LEN = 200;

    public void writePrint(String content) {
        Timber.d("writePrint >>> content = %s", content);
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        writePrint("--------------------------------------onClose:" + "code = " + code + " reason = " + reason + " remote =" + remote);
        // The reason is matched by substring: one containing ECONNREFUSED, ETIMEOUT or
        // EHOSTUNREACH maps to UNREACHABLE; any other reason, a server close included, maps to
        // USERDISCONNECT.
        if (reason.contains("ECONNREFUSED") || reason.contains("ETIMEOUT") || reason.contains("EHOSTUNREACH")) {
            changeStatus(ConnectionStatus.NOTCONNECTED_UNREACHABLE);
        } else {
            changeStatus(ConnectionStatus.NOTCONNECTED_USERDISCONNECT);
        }
        // end() then drops the client and resets the timestamps, so isConnected() returns false
        // and send() returns early.
        end();
    }

    /**
     * Errors are only logged; no status change is made here.
     */
    @Override
    public void onError(Exception ex) {
        ex.printStackTrace();
        writePrint("--------------------------------------onError :" + ex.toString());
    }

    @Override
    public void onPing() {
        writePrint("--------------------------------------onPing ");
        // Received pings count as traffic just like pongs: both refresh pongTime and
        // mLastRecvMsgTime.
        pongTime = System.currentTimeMillis();
        mLastRecvMsgTime = pongTime;
    }

    @Override
    public void onPong() {
        writePrint("--------------------------------------onPong");
        pongTime = System.currentTimeMillis();
        mLastRecvMsgTime = pongTime;
    }
}
