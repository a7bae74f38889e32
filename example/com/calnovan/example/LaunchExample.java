// A run, not a test (it asserts nothing): starts the update-server replacement on a free local port
// with the release folder given as -Dreleases, points ConnectConf at it, launches LauncherActivity
// as Android's launcher would, runs the main looper and prints what the user sees. Where a dialog
// asks, it taps the first button. Started by `mvn -B -q -Pexample test -Dreleases=DIR` (README).
package com.calnovan.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.calnovan.api.ConnectConf;
import com.calnovan.ui.ReactMainActivity;
import com.calnovan.ui.launcher.LauncherActivity;
import com.facebook.react.ReactRootView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import server.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class LaunchExample {
    private final Set<Dialog> mSeen = new HashSet<>();
    private Activity mActivity;
    private String mBundle;
    private boolean mExited;

    @Test
    public void run() throws Exception {
        File releases = new File(System.getProperty("releases", ""));
        UpdateServer server = new UpdateServer(releases, 0);
        ConnectConf.setMainServer("127.0.0.1", server.getPort(), 0);
        say("update server: http://127.0.0.1:%d serving %s", server.getPort(), releases.getAbsolutePath());
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        mActivity = Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
        say("launcher starts LauncherActivity");
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 60_000;
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 3000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            if (step()) {
                quietSince = System.currentTimeMillis();
            }
        }
        say("activity reached: %s%s", mActivity.getClass().getSimpleName(), mActivity.isFinishing() ? " (finished)" : "");
        if (mBundle != null) {
            say("bundle loaded: %s", mBundle);
        }
        server.stop();
    }

    /** Prints what changed on screen since the last call; false when nothing did. */
    private boolean step() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && mSeen.add(dialog)) {
            showDialog(dialog);
            return true;
        }
        Intent next = shadowOf(mActivity).getNextStartedActivity();
        if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(ReactMainActivity.class.getName())) {
            say("%s opens ReactMainActivity", mActivity.getClass().getSimpleName());
            mActivity = Robolectric.buildActivity(ReactMainActivity.class, next).setup().get();
            return true;
        }
        if (next != null) {
            say("system screen opens: %s %s (%s)", next.getAction(), next.getData(), next.getType());
            return true;
        }
        String bundle = bundleOf(mActivity.getWindow().getDecorView());
        if (bundle != null && !bundle.equals(mBundle)) {
            mBundle = bundle;
            say("ReactMainActivity runs bundle %s", bundle);
            return true;
        }
        if (!mExited && ShadowProcess.wasKilled(Process.myPid())) {
            mExited = true;
            say("app exits");
            return true;
        }
        return false;
    }

    private void showDialog(Dialog dialog) {
        CharSequence message = dialog instanceof AlertDialog ? shadowOf((AlertDialog) dialog).getMessage() : null;
        say("dialog: title \"%s\", text \"%s\"", shadowOf(dialog).getTitle(), message);
        if (!(dialog instanceof AlertDialog) || !dialog.isShowing()) {
            return;
        }
        Button first = null;
        for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            Button button = ((AlertDialog) dialog).getButton(which);
            if (button != null && button.getVisibility() == View.VISIBLE) {
                say("  button [%s]", button.getText());
                first = first == null ? button : first;
            }
        }
        if (first != null) {
            say("  user taps [%s]", first.getText());
            first.performClick();
        }
    }

    /** The source of the bundle the React root view under view runs, or null. */
    private static String bundleOf(View view) {
        if (view instanceof ReactRootView) {
            ReactRootView root = (ReactRootView) view;
            return root.getReactInstanceManager() == null || root.getReactInstanceManager().getCurrentReactContext() == null
                    ? null : root.getReactInstanceManager().getCurrentReactContext().getSourceURL();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String bundle = bundleOf(((ViewGroup) view).getChildAt(i));
                if (bundle != null) {
                    return bundle;
                }
            }
        }
        return null;
    }

    private static void say(String format, Object... args) {
        System.out.println(String.format(format, args));
    }
}
