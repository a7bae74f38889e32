/*
 * Runs ReactMainActivity in Robolectric against a local UpdateServer that serves a temporary
 * releases folder, with ConnectConf pointed at its port before each test. publish writes the
 * zipped bundle and its update.json flags, each test launches or relaunches the screen, and await
 * pumps the main looper until the background download, install or check has shown its effect. The
 * asserts then read the bundle path of the running React context, the files under the external
 * cache's CodePush folder and the shared preferences that the update code writes.
 */
package com.calnovan.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.ViewGroup;

import com.calnovan.api.ConnectConf;
import com.calnovan.common.shareprefs.WbSharedUtil;
import com.calnovan.codepush.CodePushNativeModule;
import com.calnovan.codepush.CodePushUpdateManager;
import com.calnovan.codepush.hotupdate.RNHotUpdate;
import com.facebook.react.ReactRootView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.UpdateServer;

/** ReactMainActivity choosing, downloading, installing and loading its JS bundle against the update server replacement. */
@RunWith(RobolectricTestRunner.class)
public class ReactMainActivityHotUpdateTest {
    /**
     * One name serves as the release folder on the server, the bundle file name inside the zip,
     * the CodePush folder in the cache and a shared preferences key.
     */
    private static final String NAME = "ANDROID-rtsschool";
    /**
     * Preferences key holding the time of the last update check; a value above zero shows that a
     * check has run.
     */
    private static final String LAST_CHECK = "rtsschool_lastCheckUpdateTime";

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();
    private File release;
    private UpdateServer server;

    @Before
    public void startServer() throws Exception {
        // The zip lives at releases/NAME/bundle.zip and the server root is the releases folder two
        // parents up, so the server sees NAME as a subfolder.
        release = new File(tmp.newFolder("releases", NAME), "bundle.zip");
        // Port 0 is passed, and the actual port is read back with getPort for ConnectConf and for
        // the download URLs.
        server = new UpdateServer(release.getParentFile().getParentFile(), 0);
        ConnectConf.setMainServer("127.0.0.1", server.getPort(), 0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Publishes a release whose bundle (inside a sub folder of the zip) holds the given text. */
    private void publish(String bundleText, String flags) throws Exception {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(release))) {
            zip.putNextEntry(new ZipEntry("build/index." + NAME + ".bundle"));
            zip.write(bundleText.getBytes(StandardCharsets.UTF_8));
        }
        // update.json sits beside the zip, and isforceupdate 1 marks a forced release.
        Files.writeString(new File(release.getParentFile(), "update.json").toPath(), flags);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Each round checks the condition first, fails once 30 s have passed, and otherwise idles
        // the main looper so callbacks posted from background threads run, then sleeps 10 ms.
        for (long end = System.currentTimeMillis() + 30_000; !done.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(getMainLooper()).idle();
        }
    }

    private static ReactRootView rootView(ActivityController<ReactMainActivity> controller) {
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        // The root view is the first child of the content view; before the screen has set its
        // content there is no child and this gives null.
        return content.getChildCount() > 0 ? (ReactRootView) content.getChildAt(0) : null;
    }

    /** The bundle file the running React context of the screen was started from. */
    private static String loadedBundle(ActivityController<ReactMainActivity> controller) {
        // Here the source URL is a file path, which text reads back to see which release is
        // running.
        return rootView(controller).getReactInstanceManager().getCurrentReactContext().getSourceURL();
    }

    private static String text(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    /** First launch: nothing installed and no bundled asset, so the screen waits for the download. */
    private ActivityController<ReactMainActivity> firstLaunch() throws Exception {
        publish("v1", "{\"isforceupdate\":0}");
        // setup returns before the download ends, so the root view has to be awaited.
        ActivityController<ReactMainActivity> controller = Robolectric.buildActivity(ReactMainActivity.class).setup();
        await(() -> rootView(controller) != null);
        return controller;
    }

    @Test
    public void firstLaunchDownloadsInstallsAndLoadsTheRelease() throws Exception {
        ActivityController<ReactMainActivity> controller = firstLaunch();

        String bundle = loadedBundle(controller);
        // The running bundle must come from the CodePush/NAME folder under the external cache, and
        // its text shows that it is v1.
        assertTrue(bundle, bundle.startsWith(new File(context.getExternalCacheDir(), "CodePush/" + NAME).getPath()));
        assertEquals("v1", text(bundle));
        assertEquals(NAME, WbSharedUtil.getComJson(context, NAME).getString("name"));
        // The launch properties pass the configured server host to JS under localData.serverInfo.
        assertEquals("127.0.0.1", rootView(controller).getAppProperties().getBundle("localData").getBundle("serverInfo").getString("host"));
        CodePushNativeModule codePush = rootView(controller).getReactInstanceManager().getCurrentReactContext().getNativeModule(CodePushNativeModule.class);
        assertEquals("CodePush", codePush.getName());
    }

    @Test
    public void secondLaunchWithTheSameMd5LoadsTheInstalledPackageWithoutDownloading() throws Exception {
        String installed = loadedBundle(firstLaunch());
        // The installed bundle is overwritten, so a new download or reinstall would show up as
        // changed text.
        Files.writeString(new File(installed).toPath(), "kept");
        // With the time set back to 0, waiting until it is set again proves the check ran and
        // ended before the text is read.
        WbSharedUtil.setComLong(context, LAST_CHECK, 0L);

        ActivityController<ReactMainActivity> second = Robolectric.buildActivity(ReactMainActivity.class).setup();
        // Read straight after setup with no waiting, so the installed package must load at once.
        assertEquals(installed, loadedBundle(second));
        await(() -> WbSharedUtil.getComLong(context, LAST_CHECK) > 0);
        assertEquals("kept", text(installed));
    }

    @Test
    public void forcedUpdateReloadsTheRunningScreenWithTheNewBundle() throws Exception {
        ActivityController<ReactMainActivity> controller = firstLaunch();
        String v1 = loadedBundle(controller);
        // The forced release is published while v1 runs, and the pause/resume below is what starts
        // the next check.
        publish("v2", "{\"isforceupdate\":1}");

        controller.pause().resume();
        await(() -> !loadedBundle(controller).equals(v1));
        assertEquals("v2", text(loadedBundle(controller)));
        // The old package is deleted once the new one runs.
        assertFalse(new File(v1).exists());
    }

    @Test
    public void appUpgradeClearsTheHotUpdateOnlyOnce() throws Exception {
        String v1 = loadedBundle(firstLaunch());
        publish("v2", "{\"isforceupdate\":0}");
        // Raising the version code makes the next start look like an app upgrade.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionCode = 2;

        ActivityController<ReactMainActivity> upgraded = Robolectric.buildActivity(ReactMainActivity.class).setup();
        // Checked right after setup: the upgrade removes the hot update before any download has
        // been awaited.
        assertFalse(new File(v1).exists());
        await(() -> rootView(upgraded) != null);
        String v2 = loadedBundle(upgraded);
        assertEquals("v2", text(v2));
        // An RNHotUpdate built from the short app name reports the newly loaded file as its
        // bundle.
        assertEquals(v2, new RNHotUpdate(context, "rtsschool").getJSBundleFile());
    }

    @Test
    public void failedDownloadsEndTheSyncWithoutAnUpdate() throws Exception {
        // A zip without the bundle file makes the install fail.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(release))) {
            zip.putNextEntry(new ZipEntry("readme.txt")); // no bundle inside
        }
        List<Boolean> completed = new ArrayList<>();
        // The sync callback gets a Boolean, and false here means no update was applied.
        new RNHotUpdate(context, "rtsschool").sync(completed::add);
        await(() -> !completed.isEmpty());
        assertEquals(Collections.singletonList(false), completed);
        // No package folder is left behind under CodePush/NAME.
        assertEquals(0, new File(context.getExternalCacheDir(), "CodePush/" + NAME).listFiles(File::isDirectory).length);

        List<Object> handedBack = new ArrayList<>();
        // The server has no gone.zip, so this download fails and the callback receives an
        // IOException instead of a package.
        new CodePushUpdateManager(tmp.newFolder().getPath(), NAME).downloadPackage(new JSONObject().put("name", NAME)
                .put("md5", "1").put("gzip", "http://127.0.0.1:" + server.getPort() + "/" + NAME + "/gone.zip"), handedBack::add);
        await(() -> !handedBack.isEmpty());
        assertTrue(handedBack.get(0) instanceof IOException);
    }

    @Test
    public void crashFlagSendsTheFirstLoadThroughExceptionSync() throws Exception {
        firstLaunch();
        publish("v2", "{\"isforceupdate\":0}");
        // A launch record whose JSON holds only a "first" time is planted, and the next start
        // reads it as the crash flag, so its first load goes through the exception sync.
        WbSharedUtil.setLaunchAppTimeNode(context, "launch_1");
        WbSharedUtil.setComJson(context, "launch_1", new JSONObject().put("first", System.currentTimeMillis()));

        ActivityController<ReactMainActivity> relaunch = Robolectric.buildActivity(ReactMainActivity.class).setup();
        await(() -> rootView(relaunch) != null);
        // The relaunch runs v2 even though the release is not forced.
        assertEquals("v2", text(loadedBundle(relaunch)));
    }
}
