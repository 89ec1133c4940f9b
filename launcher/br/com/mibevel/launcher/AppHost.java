package br.com.mibevel.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import backend.StoreBackend;

/**
 * The host's part, as Android would do it, under Robolectric: it points the JVM's proxy settings at
 * the local backend stand-in, starts activities as the app asks for them and runs the main looper.
 * Nothing of the app's own work is done here.
 */
public class AppHost {

    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();
    /** The activity that started each one for a result, with its request code. */
    private final Map<Activity, ShadowActivity.IntentForResult> startedFor = new HashMap<>();
    private final Map<Activity, Activity> parents = new HashMap<>();
    private final Set<Activity> stopped = new HashSet<>();
    private final List<String> printed = new ArrayList<>();
    private final boolean print;

    public AppHost(StoreBackend backend, boolean print) {
        this.print = print;
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(backend.port()));
        System.setProperty("http.nonProxyHosts", "");
        // Every device has an id; Robolectric's starts without one.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // A phone used by touch is in touch mode: no view takes the focus, so no list scrolls to a focused button.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    /** Builds the activity as the system would, then runs the app until a screen of {@code until} is shown. */
    public <T extends Activity> T start(Class<? extends Activity> activity, Intent intent, Class<T> until, long timeoutMs) {
        launch(activity, intent);
        return runUntil(until, timeoutMs);
    }

    public <T extends Activity> T runUntil(Class<T> until, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            step();
            Activity current = current();
            if (until.isInstance(current)) {
                step();
                describe(current);
                return until.cast(current);
            }
        }
        return null;
    }

    /** Runs the main looper for a while, with the clock moving, and starts what the app asked for. */
    public void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            step();
        }
    }

    public Activity current() {
        for (int i = started.size() - 1; i >= 0; i--) {
            Activity activity = started.get(i).get();
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                return activity;
            }
        }
        return null;
    }

    private void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Application application = RuntimeEnvironment.getApplication();
        // The starts since the last step, in order, with their request codes (-1: no result asked).
        List<ShadowActivity.IntentForResult> starts = new ArrayList<>();
        if (!started.isEmpty()) {
            ShadowActivity any = shadowOf(started.get(0).get());
            for (ShadowActivity.IntentForResult next; (next = any.getNextStartedActivityForResult()) != null; ) {
                starts.add(0, next);
            }
        }
        while (shadowOf(application).getNextStartedActivity() != null) {
            // the same starts, taken above
        }
        for (ShadowActivity.IntentForResult next : starts) {
            if (next.intent.getComponent() == null) {
                if (print) System.out.println("-> " + next.intent + " (no screen of the app)");
                continue;
            }
            try {
                launch(Class.forName(next.intent.getComponent().getClassName()).asSubclass(Activity.class), next.intent);
                if (next.requestCode >= 0) startedFor.put(started.get(started.size() - 1).get(), next);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        for (ActivityController<? extends Activity> controller : new ArrayList<>(started)) {
            Activity activity = controller.get();
            if (activity.isFinishing() && !activity.isDestroyed()) {
                finished(controller);
            }
        }
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        Activity current = current();
        if (current != null) describe(current);
    }

    /**
     * As Android ends a finished activity: it pauses, the one that started it for a result gets it,
     * the screen below comes back to the front, then the finished one stops and is destroyed.
     */
    private void finished(ActivityController<? extends Activity> controller) {
        Activity activity = controller.get();
        boolean wasStopped = stopped.remove(activity);
        if (!wasStopped) controller.pause();
        Activity parent = parents.remove(activity);
        ShadowActivity.IntentForResult request = startedFor.remove(activity);
        if (request != null && parent != null && !parent.isDestroyed()) {
            shadowOf(parent).receiveResult(request.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        }
        Activity top = current();
        if (top != null && stopped.remove(top)) controllerOf(top).restart().resume();
        if (!wasStopped) controller.stop();
        controller.destroy();
    }

    private void launch(Class<? extends Activity> activity, Intent intent) {
        Activity previous = current();
        if (previous != null && !stopped.contains(previous)) {
            ActivityController<? extends Activity> controller = controllerOf(previous);
            controller.pause().stop();
            stopped.add(previous);
        }
        if (intent == null) intent = new Intent(RuntimeEnvironment.getApplication(), activity);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activity, intent).create();
        // As on Android, an activity that finishes in onCreate is never started or resumed.
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible();
        }
        started.add(controller);
        if (previous != null) parents.put(controller.get(), previous);
        describe(controller.get());
    }

    private ActivityController<? extends Activity> controllerOf(Activity activity) {
        for (ActivityController<? extends Activity> controller : started) {
            if (controller.get() == activity) return controller;
        }
        throw new IllegalStateException();
    }

    /** The screen as a person sees it: activity class, title and the texts of its visible views. */
    public String describe(Activity activity) {
        StringBuilder out = new StringBuilder(activity.getClass().getSimpleName());
        CharSequence title = activity.getTitle();
        if (activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null
                && ((AppCompatActivity) activity).getSupportActionBar().getTitle() != null) {
            title = ((AppCompatActivity) activity).getSupportActionBar().getTitle();
        }
        out.append(" | title: ").append(title);
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        out.append(" | texts: ").append(texts);
        String screen = out.toString();
        if (printed.isEmpty() || !printed.get(printed.size() - 1).equals(screen)) {
            printed.add(screen);
            if (print) System.out.println(screen);
        }
        return screen;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) texts.add(text.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
