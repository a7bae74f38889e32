/*
 * Robolectric tests of the APK update flow of LauncherActivity, and of RNCheckUpdateModule,
 * against a local UpdateServer that serves a temporary releases folder. release publishes an APK
 * in the android-rtsschool-client folder, with optional update.json flags. A launch then shows a
 * question dialog, and the tests click its buttons and await the next dialog or the process kill
 * that ShadowProcess records. Installing is checked through the VIEW intent that the launcher
 * starts, the APK copy in its cache folder and the MD5 stored in shared preferences.
 */
package com.calnovan.ui.launcher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.View;

import androidx.core.content.FileProvider;

import com.calnovan.api.ConnectConf;
import com.calnovan.common.shareprefs.WbSharedUtil;
import com.calnovan.react.bridge.AppReactPackage;
import com.calnovan.react.bridge.RNCheckUpdateModule;
import com.calnovan.ui.ReactMainActivity;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Promise;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class LaunchAndApkUpdateTest {
    /**
     * The APK content; the install test recomputes its MD5 and compares it with the stored one.
     */
    private static final byte[] APK = "apk 2.0.0 bytes".getBytes();

    @Rule public TemporaryFolder releases = new TemporaryFolder();
    private UpdateServer server;

    @Before
    public void startServer() throws Exception {
        server = new UpdateServer(releases.getRoot(), 0);
        ConnectConf.setMainServer("127.0.0.1", server.getPort(), 0);
        // FileProvider caches its roots statically; each test here has another data folder
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private File release(String flags) throws Exception {
        // TemporaryFolder.newFolder throws if the folder already exists, so release can run only
        // once per test.
        File dir = releases.newFolder("android-rtsschool-client");
        // With no flags, no update.json is written and the release is not forced.
        if (flags != null) {
            Files.write(new File(dir, "update.json").toPath(), flags.getBytes());
        }
        // The install test expects this same file name in the cache folder and in the content URI.
        return Files.write(new File(dir, "rtsrn_2.0.0_1700000000.apk").toPath(), APK).toFile();
    }

    private static LauncherActivity launch(boolean taskRoot) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class, intent);
        // isTaskRoot is set on the shadow before setup, so onCreate already sees it.
        shadowOf(controller.get()).setIsTaskRoot(taskRoot);
        return controller.setup().get();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of idling the main looper and sleeping 20 ms, about 10 s; the final
        // assert fails the test when the condition never held.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Waits for a shown question dialog (not the progress one) other than the given one. */
    private static AlertDialog awaitDialog(AlertDialog previous) throws InterruptedException {
        await(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // The progress dialog is also an AlertDialog, so it is excluded, and so is the dialog
            // already handled, to wait only for the next question.
            return dialog != null && dialog != previous && !(dialog instanceof ProgressDialog) && dialog.isShowing();
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    private static boolean exited() {
        // Robolectric records killProcess on the shadow instead of ending the JVM, so this reads
        // whether the app asked to exit.
        return ShadowProcess.wasKilled(Process.myPid());
    }

    @Test
    public void noNewerApkOpensTheReactScreen() throws Exception {
        LauncherActivity launcher = launch(true);
        // With no release published there is nothing newer, and the launcher finishes after
        // starting ReactMainActivity.
        await(launcher::isFinishing);
        assertEquals(ReactMainActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void launchNotAtTaskRootFinishesAtOnce() {
        LauncherActivity launcher = launch(false);
        assertTrue(launcher.isFinishing());
        assertNull(shadowOf(launcher).getNextStartedActivity());
        assertEquals("", WbSharedUtil.getLaunchAppTimeNode(launcher)); // no launch record, no check
    }

    @Test
    public void sureDownloadsTheApkAndInstallsItThroughTheFileProvider() throws Exception {
        release(null);
        LauncherActivity launcher = launch(true);
        AlertDialog dialog = awaitDialog(null);
        assertEquals("检测到有新版本是否升级？", message(dialog));
        // The positive button starts the download, and the test waits until the app kills its
        // process after starting the install.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(LaunchAndApkUpdateTest::exited);

        Intent install = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The provider authority and the cache root in the path show that the APK is shared
        // through the FileProvider from the cache folder, under its original file name.
        assertEquals("content://com.calnovan.provider/cache/rtsrn_2.0.0_1700000000.apk", install.getData().toString());
        assertArrayEquals(APK, Files.readAllBytes(new File(launcher.getCacheDir(), "rtsrn_2.0.0_1700000000.apk").toPath()));
        // Hex of the digest, padded on the left with zeros to 32 characters, because BigInteger
        // drops leading zero bytes.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(APK)));
        // The MD5 is stored under the file name without its trailing number.
        assertEquals(md5, WbSharedUtil.getComString(launcher, "rtsrn_2.0.0.apk"));
        assertTrue(launcher.isFinishing());
        assertTrue(exited());
    }

    @Test
    public void forcedUpdateHasNoCancelAndCancellingItsFailedDownloadExits() throws Exception {
        File apk = release("{\"isforceupdate\": 1}");
        LauncherActivity launcher = launch(true);
        AlertDialog dialog = awaitDialog(null);
        assertEquals("当前版本过低，请升级到最新版本！", message(dialog));
        // A forced update hides the cancel button.
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());

        // Deleting the APK before the click makes the download fail.
        assertTrue(apk.delete());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The retry dialog must be a new one, not the upgrade question.
        AlertDialog retry = awaitDialog(dialog);
        assertEquals("下载更新失败，请重试", message(retry));
        // A failed download alone does not end the process; only cancelling the retry dialog does.
        assertFalse(exited());
        retry.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(launcher.isFinishing());
        assertTrue(exited());
    }

    @Test
    public void retryAfterAFailedDownloadDownloadsAgain() throws Exception {
        File apk = release(null);
        LauncherActivity launcher = launch(true);
        AlertDialog dialog = awaitDialog(null);
        assertTrue(apk.delete());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AlertDialog retry = awaitDialog(dialog);
        assertEquals("重试", retry.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        // The APK is put back before the retry, so the second download succeeds.
        Files.write(apk.toPath(), APK);
        retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(LaunchAndApkUpdateTest::exited);
        // A successful retry starts the install intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(launcher).getNextStartedActivity().getAction());
    }

    @Test
    public void checkUpdateFromJsWithNothingNewerShowsTheLatestVersionDialog() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ReactInstanceManager manager = new ReactInstanceManager(activity.getApplication(),
                Collections.singletonList(new AppReactPackage()), null);
        // The manager gets a resumed activity before its context is created, so the module has an
        // activity on which to show its dialog.
        manager.onHostResume(activity, null);
        manager.createReactContextInBackground();
        List<Object> settled = new ArrayList<>();
        // Both outcomes go into one list, so a list holding only false shows that the promise
        // resolved once with false and was never rejected.
        manager.getCurrentReactContext().getNativeModule(RNCheckUpdateModule.class).checkUpdate(new Promise() {
            @Override public void resolve(Object value) { settled.add(value); }

            @Override public void reject(String code, String message) { settled.add(code + ": " + message); }
        });
        // No release is published, so checkUpdate finds nothing newer.
        AlertDialog dialog = awaitDialog(null);
        assertEquals("您使用的已是最新版本", message(dialog));
        assertEquals(Collections.singletonList(false), settled);
    }
}
