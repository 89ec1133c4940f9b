package br.com.mibevel;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;

import backend.StoreBackend;
import br.com.mibevel.base.HomeActivity;
import br.com.mibevel.base.SplashScreen;
import br.com.mibevel.launcher.AppHost;

/** Each test starts the app from the launcher to the home screen against a new backend stand-in. */
public abstract class StartedAppTestBase extends AppTestBase {

    protected StoreBackend backend;
    protected AppHost host;
    protected HomeActivity home;

    @Before
    public void startApp() throws Exception {
        backend = StoreBackend.start(0);
        host = new AppHost(backend, false);
        home = host.start(SplashScreen.class, null, HomeActivity.class, 60000);
        assertNotNull(home);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Runs the app until the screen shows that text; returns the screen's description. */
    protected String waitFor(Activity activity, String text, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        String screen = host.describe(activity);
        while (!screen.contains(text) && System.currentTimeMillis() < end) {
            host.run(100);
            screen = host.describe(activity);
        }
        return screen;
    }

    /** The shown text view with that text, below that view. */
    protected static View find(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
