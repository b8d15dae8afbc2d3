package com.zennevio.shnorthvideo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app outside surefire. Android code only runs inside a Robolectric sandbox, which is
 * built for a JUnit runner, so main() runs this one-test class with JUnitCore. Robolectric creates
 * MyApplication from the manifest; the test starts the launcher (WelcomeActivity), lets the real
 * 2 s splash timer fire, runs the main looper, and prints every window then showing (the splash,
 * the policy popup with its page text, or the next screen) as a view tree.
 *
 *   mvn -q test-compile exec:java [-Dshnorthvideo.server=http://127.0.0.1:28818/]
 *
 * The server defaults to the local stub server. The name matches none of surefire's includes, so
 * `mvn test` doesn't run it.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    static {
        if (System.getProperty("shnorthvideo.server") == null) {
            System.setProperty("shnorthvideo.server", "http://127.0.0.1:28818/");
        }
    }

    public static void main(String[] args) {
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        Result result = new JUnitCore().run(LaunchApp.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        // Robolectric's main thread is not a daemon: without exit the JVM would wait forever.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        System.out.println("Server " + System.getProperty("shnorthvideo.server")
                + ", application " + context.getClass().getName());
        Intent intent = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
        if (info == null) {
            throw new AssertionError("no launcher activity in the manifest");
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent).create();
        // onCreate has scheduled the splash timer, a real 2 s java.util.Timer: wait past it, then
        // run on the main looper what it posted.
        long created = System.currentTimeMillis();
        Activity welcome = controller.start().postCreate(null).resume().visible().get();
        System.out.println("== Started " + welcome.getClass().getName());
        printWindows();
        Thread.sleep(Math.max(0, created + 3000 - System.currentTimeMillis()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(welcome).getNextStartedActivity();
        if (welcome.isFinishing()) {
            // As Android would after finish(): its window goes away.
            controller.pause().stop().destroy();
        }
        if (next != null) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            System.out.println("== After the splash: started " + activity.getClass().getName());
            shadowOf(Looper.getMainLooper()).idle();
        } else {
            System.out.println("== After the splash");
        }
        printWindows();
    }

    /**
     * Prints every window, oldest first.
     */
    private static void printWindows() throws Exception {
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        for (String name : global.getViewRootNames()) {
            System.out.println("Window " + name);
            print(global.getRootView(name), "  ");
        }
    }

    private static void print(View view, String indent) throws Exception {
        String text = "";
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            text = textView.getText().length() == 0 && textView.getHint() != null
                    ? " hint \"" + textView.getHint() + "\"" : " \"" + textView.getText() + "\"";
        }
        String state = view.getVisibility() == View.VISIBLE ? "" : view.getVisibility() == View.GONE ? " (gone)" : " (invisible)";
        String type = view.getClass().getSimpleName().isEmpty() ? view.getClass().getName() : view.getClass().getSimpleName();
        System.out.println(indent + type + text
                + " " + view.getWidth() + "x" + view.getHeight() + state);
        if (view instanceof WebView) {
            printPage(shadowOf((WebView) view).getLastLoadedUrl(), indent + "  ");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }

    /**
     * Robolectric's WebView renders nothing, so the text of a loaded asset page is printed instead.
     */
    private static void printPage(String url, String indent) throws Exception {
        System.out.println(indent + "url: " + url);
        String prefix = "file:///android_asset/";
        if (url == null || !url.startsWith(prefix)) {
            return;
        }
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(url.substring(prefix.length()))) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            String text = html.replaceAll("(?is)<(script|style)[^>]*>.*?</\\1>", "")
                    .replaceAll("(?i)<br\\s*/?>|</(p|h\\d|li|div|title)>", "\n")
                    .replaceAll("<[^>]+>", "").replace("&nbsp;", " ").replace("&lt;", "<")
                    .replace("&gt;", ">").replace("&amp;", "&");
            for (String line : text.split("\n")) {
                if (!line.trim().isEmpty()) {
                    System.out.println(indent + "| " + line.trim());
                }
            }
        }
    }
}
