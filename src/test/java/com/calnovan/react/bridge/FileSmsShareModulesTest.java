/*
 * Robolectric tests that drive the app's file picker, SMS and share bridge modules through a real
 * ReactInstanceManager. The manager is built from AppReactPackage and resumed on a Robolectric
 * activity. Each test calls one module method and inspects the intent that the activity or the
 * application was asked to start. For result-based flows, a test feeds an activity result back
 * through manager.onActivityResult. Whatever a module settles lands in the shared settled list
 * through the recording promise, so assertions compare that list's string form.
 */
package com.calnovan.react.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileSmsShareModulesTest {

    /**
     * Holds every resolve value and every rejection as "code: message", in arrival order; JUnit
     * makes a fresh test instance per test, so each test starts with an empty list.
     */
    private final List<Object> settled = new ArrayList<>();
    /**
     * Records instead of asserting, so a rejection shows up as a mismatch in the final toString
     * comparison rather than as an exception inside the module.
     */
    private final Promise promise = new Promise() {
        @Override
        public void resolve(Object value) {
            settled.add(value);
        }

        @Override
        public void reject(String code, String message) {
            settled.add(code + ": " + message);
        }
    };
    private Activity activity;
    private ReactInstanceManager manager;
    private ReactContext reactContext;

    @Before
    public void startReact() {
        // setup() takes the activity through create, start and resume so that it can start
        // activities; onHostResume then makes it the host activity whose started intents the tests
        // read back with shadowOf(activity).
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager = new ReactInstanceManager(RuntimeEnvironment.getApplication(),
                Collections.singletonList(new AppReactPackage()), null);
        manager.createReactContextInBackground();
        manager.onHostResume(activity, null);
        // Read right after the background creation is requested; the tests rely on the context
        // already being available at this point under Robolectric.
        reactContext = manager.getCurrentReactContext();
    }

    /** The media store: the DATA column of image 42, asked for by its _id as a selection argument. */
    public static class MediaProvider extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor uses the caller's projection, so the one path value fills whatever single
            // column was asked for. Any other query returns an empty cursor, which is how a lookup
            // miss looks to the module.
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) && "_id=?".equals(selection)
                    && "42".equals(args[0])) {
                cursor.addRow(new Object[]{"/storage/emulated/0/DCIM/a.jpg"});
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void pickedDocumentResolvesToItsFilePath() throws Exception {
        // Registers the provider under the "media" authority, the authority of MediaStore's
        // external images URI, so the module's _id lookup reaches MediaProvider.query.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        reactContext.getNativeModule(RNFilePickerModule.class).getSelectFile(null, promise);

        // The module starts a chooser for result; the real GET_CONTENT intent rides inside it as
        // EXTRA_INTENT.
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1002, chooser.requestCode);
        Intent target = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, target.getAction());

        manager.onActivityResult(activity, 1002, Activity.RESULT_OK, new Intent().setData(
                Uri.parse("content://com.android.providers.media.documents/document/image%3A42")));
        assertEquals("[{code=200, data=[{uri=file:///storage/emulated/0/DCIM/a.jpg}]}]", settled.toString());
    }

    @Test
    public void cancelledOrPathlessPickResolvesCodeZero() throws Exception {
        RNFilePickerModule picker = reactContext.getNativeModule(RNFilePickerModule.class);
        picker.getSelectFile(null, promise);
        // A cancelled result with no data, and then an http uri that no file path can be found
        // for, must each settle their own call with the same code-0 placeholder; both calls reuse
        // request code 1002.
        manager.onActivityResult(activity, 1002, Activity.RESULT_CANCELED, null);
        picker.getSelectFile(null, promise);
        manager.onActivityResult(activity, 1002, Activity.RESULT_OK, new Intent().setData(Uri.parse("http://example.com/a.pdf")));
        String failed = "{code=0, data=[{uri=No image data found}]}";
        assertEquals("[" + failed + ", " + failed + "]", settled.toString());
    }

    @Test
    public void openFileViewsItWithItsMimeType() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "report.pdf");
        reactContext.getNativeModule(RNFilePickerModule.class).openFile(file.getPath());

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/pdf", intent.getType());
        assertEquals("content://com.calnovan.provider/external/report.pdf", intent.getData().toString());

        // A path outside the FileProvider's roots opens nothing and says so.
        reactContext.getNativeModule(RNFilePickerModule.class).openFile("/mnt/card/report.pdf");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("文件不存在，打开失败！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void smsComposerGetsNumberAndText() {
        // The number goes into an smsto: uri for ACTION_SENDTO, and the text goes into the
        // "sms_body" extra.
        reactContext.getNativeModule(RNSMSPickerModule.class).setupSmsWithNumber("10086", "hello");

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        assertEquals(Uri.parse("smsto:10086"), intent.getData());
        assertEquals("hello", intent.getStringExtra("sms_body"));
    }

    /**
     * Share payload used by both share tests. The second test checks that title, content and link
     * map to the WeChat message, and that type 1 selects the timeline scene; imageUrl is never
     * asserted.
     */
    private WritableMap shareInfo() {
        WritableMap info = Arguments.createMap();
        info.putString("title", "Spring sale");
        info.putString("content", "Up to 50% off");
        info.putString("link", "https://example.com/sale");
        info.putString("imageUrl", "https://example.com/sale.png");
        info.putInt("type", 1);
        return info;
    }

    @Test
    public void shareWithoutWeChatIsNotSent() {
        // With no WeChat package installed, the module resolves false and sends nothing.
        reactContext.getNativeModule(RNShareModule.class).shareWithData(shareInfo(), promise);
        assertEquals("[false]", settled.toString());
    }

    @Test
    public void shareHandsWeChatTheWebPageRequest() throws Exception {
        // WeChat installed with the signature the SDK checks for.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm")
                .getDeclaredField("WX_APP_SIGNATURE");
        // setAccessible lets the test read the SDK's non-public signature constant.
        signature.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Installing com.tencent.mm with a Signature built from that constant lets the SDK's
        // installed-app check pass.
        weChat.signatures = new Signature[]{new Signature((String) signature.get(null))};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);

        reactContext.getNativeModule(RNShareModule.class).shareWithData(shareInfo(), promise);

        assertEquals("[true]", settled.toString());
        // The request is started from the application context, so the application's shadow is
        // inspected, not the activity's.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", intent.getComponent().getPackageName());
        // Rebuilds the request from the intent extras so that each field can be compared with
        // shareInfo().
        SendMessageToWX.Req req = new SendMessageToWX.Req(intent.getExtras());
        assertEquals("Spring sale", req.message.title);
        assertEquals("Up to 50% off", req.message.description);
        assertEquals("https://example.com/sale", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
    }
}
