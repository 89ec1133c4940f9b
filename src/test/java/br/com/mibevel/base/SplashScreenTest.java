/*
 * Starts the app from its splash screen against a local store backend and follows it to the screen
 * each case expects. A new backend starts before each test and stops after it. One test stops it
 * early and restarts it on the same port to exercise the retry. The host waits up to a time limit
 * for the target activity and returns it, and the activity's text description is searched for
 * store content. Two cases look at lifecycle alone: the threads that end with the home, and a
 * splash destroyed right after creation.
 */
package br.com.mibevel.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.StoreBackend;
import br.com.mibevel.AppTestBase;
import br.com.mibevel.launcher.AppHost;
import br.com.mibevel.utils.ui.widget.MibevelPlaceHolder;

/** The app opens from its launcher onto the store's home; a store link opens its screen. */
public class SplashScreenTest extends AppTestBase {

    private StoreBackend backend;

    @Before
    public void setUp() throws Exception {
        // Port 0 here; tests that need the actual port read it back through port().
        backend = StoreBackend.start(0);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void opensOnTheStoreHome() {
        AppHost host = new AppHost(backend, false);

        HomeActivity home = host.start(SplashScreen.class, null, HomeActivity.class, 60000);

        assertNotNull("the home screen was not reached", home);
        String screen = host.describe(home);
        assertTrue(screen, screen.contains("Mais vendidos"));
        assertTrue(screen, screen.contains("Café Torrado e Moído 500 g"));
    }

    /** Closing the home ends the threads on which its product grids look up the cart's quantities. */
    @Test
    public void closingTheHomeEndsItsGridsLookupThreads() throws Exception {
        AppHost host = new AppHost(backend, false);
        HomeActivity home = host.start(SplashScreen.class, null, HomeActivity.class, 60000);
        // Counts the threads named GridProductAdapter while the home is open; closing must bring
        // the count below this.
        int open = lookupThreads();

        home.finish();
        host.run(500);
        // Polls up to 100 times with 20 ms pauses, about 2 s in all, stopping as soon as the count
        // falls below the number seen before closing.
        for (int i = 0; i < 100 && lookupThreads() >= open; i++) Thread.sleep(20);
        assertTrue(open + " before, " + lookupThreads() + " after", lookupThreads() < open);
    }

    private static int lookupThreads() {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("GridProductAdapter")) count++;
        }
        return count;
    }

    @Test
    public void withoutBackendShowsRetryThatLoadsAgain() throws Exception {
        AppHost host = new AppHost(backend, false);
        int port = backend.port();
        // Stopped only after the port is read, so the later restart can reuse it.
        backend.stop();

        // A short 3000 ms limit: offline the home cannot be reached, so the host is left on the
        // splash, which is then taken from current().
        host.start(SplashScreen.class, null, HomeActivity.class, 3000);
        SplashScreen splash = (SplashScreen) host.current();
        MibevelPlaceHolder error = splash.findViewById(R.id.splash_screen_error_placeholder);
        assertEquals(View.VISIBLE, error.getVisibility());

        backend = StoreBackend.start(port);
        // The retry is pressed only after the backend is back on the same port, so this load must
        // reach the home.
        error.getButton().performClick();

        assertNotNull("retry did not reach the home screen", host.runUntil(HomeActivity.class, 60000));
    }

    @Test
    public void leavingRightAfterTheLaunchClosesTheSplash() {
        // The splash is closed before its start has run, as when the user leaves at once.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).create().destroy().get();

        assertTrue(splash.isDestroyed());
    }

    @Test
    public void storeLinkOpensItsScreenOverTheHome() {
        AppHost host = new AppHost(backend, false);
        // A view intent for a store link, aimed at the splash as the entry screen.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("mibevelstore://page/1"),
                RuntimeEnvironment.getApplication(), SplashScreen.class);

        CustomPageActivity page = host.start(SplashScreen.class, link, CustomPageActivity.class, 60000);

        assertNotNull("the link did not open its page", page);
        assertTrue(host.describe(page), host.describe(page).contains("Sobre a loja"));
    }
}
