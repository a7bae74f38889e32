/*
 * Bridges a shared websocket service to React Native JavaScript. The constructor registers a
 * message handler and a status listener on the WsService singleton. Incoming text, or the text of
 * a file whose path arrives along with a module number, is wrapped into a map and emitted as a
 * "PushClient" device event. JavaScript drives the connection through setup, send and close, and
 * reads a status string through status. mStatus is written both by those JavaScript calls and by
 * the status listener, so it holds whichever wrote last.
 */
package com.calnovan.react.bridge;

import android.text.TextUtils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.calnovan.api.websocket.WsService;
import com.calnovan.utils.FileUtils;

import java.io.IOException;

import timber.log.Timber;

public class RNPushClientModule extends ReactContextBaseJavaModule {

    public static final String EVENT_NAME = "PushClient";

    /**
     * Stays noSocket until setup, close or a status report changes it, and status() reports it to
     * JavaScript.
     */
    private PushClientStatus mStatus = PushClientStatus.noSocket ;

    public RNPushClientModule(ReactApplicationContext reactContext) {
        super(reactContext);
        Timber.i("RNPushClientModule >>> ");
        // The handlers are registered when React builds this module, before any setup call from
        // JavaScript.
        WsService.getInstance().setCallback(new WsService.MessageHandler() {
            @Override
            public void handleMessage(String content) {
                onReceiveData(content);
            }

            @Override
            public void handleMessage(String content, int module) {
                // This variant treats content as a file path and forwards the file's text. A read
                // failure is only printed, so JavaScript gets no event for that message.
                try {
                    onReceiveData(FileUtils.readFile(content));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }, status -> {
            // The five not-connected statuses go through onDisconnected, and unreachable goes
            // through onWsServerError. Both set closed, so JavaScript cannot tell them apart.
            // Statuses not listed leave mStatus unchanged.
            switch (status) {
                case CONNECTED:
                    onConnected();
                    break;
                case NOTCONNECTED_USERDISCONNECT:
                case NOTCONNECTED_UNKNOWNREASON:
                case NOTCONNECTED_HEARTBEAT_FAIL:
                case NOTCONNECTED_NETERROR:
                case NOTCONNECTED_WAITINGFORINTERNET:
                    onDisconnected();
                    break;
                case NOTCONNECTED_UNREACHABLE:
                    onWsServerError();
                    break;
            }
        });
    }

    @Override
    public String getName() {
        Timber.i("getName >>> ");
        return "RNPushClientModule";
    }

    /**
     * 关闭服务
     */
    @ReactMethod
    public void close(){
        Timber.i("close >>>> ");
        // Set before disconnecting. If the listener then reports a not-connected status, the value
        // becomes closed.
        mStatus = PushClientStatus.closing ;
        WsService.getInstance().disconnect();
    }

    /**
     * 连接
     */
    @ReactMethod
    public void setup(ReadableMap connectInfo){
        Timber.i("connect >>>> connectInfo = %s", connectInfo);
        // The status becomes connecting even when connectInfo is null and no connection is
        // attempted.
        mStatus = PushClientStatus.connecting ;
        if (connectInfo != null){
            String serverUrl = connectInfo.getString("url");
            WsService.getInstance().connect(serverUrl);
        }
    }

    /**
     * 发送 消息
     */
    @ReactMethod
    public void send(String msg){
        Timber.i("send >>>> ackInfo = %s", msg);
        // Null or empty messages are dropped without any error reaching JavaScript.
        if (!TextUtils.isEmpty(msg)){
            WsService.getInstance().sendString(msg);
        }
    }

    /**
     * 连接状态
     */
    @ReactMethod
    public void status(Promise promise){
        WritableMap map = Arguments.createMap();
        // The code is always 200, so the state is carried only by the string, for example {code:
        // 200, status: "open"} after a CONNECTED report.
        map.putInt("code" , 200);
        map.putString("status" , mStatus.getValue());
        if (promise != null){
            promise.resolve(map);
        }
    }


    /**
     * 包装 通知信息
     */
    private WritableMap wrapperWritableMapData(int code , String error ,PushReminderTypeEnum typeEnum , String message){
        // The same error text fills both "error" and "reason". The name is the enum's string, so
        // receiveMsg gives "webSocketDidReceiveMessage".
        WritableMap writableMap = Arguments.createMap();
        writableMap.putInt("code" , code);
        writableMap.putString("name" , typeEnum.getValue());
        writableMap.putString("error", error );
        writableMap.putString("reason", error );
        writableMap.putString("message" , message);
        return writableMap;
    }

    /**
     * 连接成功
     */
    private void onConnected(){
        Timber.i("onConnected >>> ");
        mStatus = PushClientStatus.open ;
    }

    /**
     * 连接 关闭
     */
    private void onDisconnected(){
        Timber.i("onDisconnected >>> ");
        mStatus = PushClientStatus.closed ;
    }

    /**
     * 云端服务器 异常
     */
    private void onWsServerError(){
        Timber.i("onWsServerError >>> ");
        mStatus = PushClientStatus.closed ;
    }

    /**
     * 收到 数据
     */
    private void onReceiveData(String message){
        Timber.i("onReceiveData >>> message = %s" , message);
        // Every received message goes out with code 200 and an empty error.
        sendEvent(this.getReactApplicationContext() , EVENT_NAME ,
                wrapperWritableMapData(200 , "" , PushReminderTypeEnum.receiveMsg, message));
    }

    /**
     * 发送 广播数据
     */
    private void sendEvent(ReactContext reactContext, String eventName, WritableMap params) {
        // JavaScript listeners subscribe on the device event emitter under EVENT_NAME to receive
        // these maps.
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

    public enum PushClientStatus {

        noSocket("noSocket"),
        connecting("connecting"),
        open("open"),
        closed("closed"),
        closing("closing"),
        ;

        private String value;

        PushClientStatus(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum PushReminderTypeEnum {
        receiveMsg("webSocketDidReceiveMessage"),
        open("webSocketDidOpen") ,
        fail("webSocketDidFailWithError") ,
        close("webSocketDidClose"),
        receivePong("webSocketDidReceivePong"),
        ;

        private String value;

        PushReminderTypeEnum(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * Returns null for an unknown string, and also for null, because equals(null) is false for
         * every constant.
         */
        public static PushReminderTypeEnum fromValue(String value) {
            for (PushReminderTypeEnum type : values()) {
                if (type.value.equals(value)) {
                    return type;
                }
            }
            return null;
        }
    }
}
