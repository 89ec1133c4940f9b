package br.com.mibevel.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import backend.StoreBackend;
import br.com.mibevel.AppTestBase;
import br.com.mibevel.launcher.AppHost;
import br.com.mibevel.utils.ui.widget.MibevelPlaceHolder;

/** J1: the app opens from its launcher onto the store's home. */
public class SplashScreenTest extends AppTestBase {

    private StoreBackend backend;

    @Before
    public void setUp() throws Exception {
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

    @Test
    public void withoutBackendShowsRetryThatLoadsAgain() throws Exception {
        AppHost host = new AppHost(backend, false);
        int port = backend.port();
        backend.stop();

        host.start(SplashScreen.class, null, HomeActivity.class, 3000);
        SplashScreen splash = (SplashScreen) host.current();
        MibevelPlaceHolder error = splash.findViewById(R.id.splash_screen_error_placeholder);
        assertEquals(View.VISIBLE, error.getVisibility());

        backend = StoreBackend.start(port);
        error.getButton().performClick();

        assertNotNull("retry did not reach the home screen", host.runUntil(HomeActivity.class, 60000));
    }
}
