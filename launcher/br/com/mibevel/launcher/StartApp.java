package br.com.mibevel.launcher;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.StoreBackend;
import br.com.mibevel.base.HomeActivity;
import br.com.mibevel.base.SplashScreen;
import br.com.mibevel.controller.enumeration.ModuleName;
import br.com.mibevel.redirect.RedirectController;

/**
 * Starts the app the way Android would, under Robolectric, against the local backend stand-in, and
 * prints each screen it reaches. With -Dstart.module=NAME (a ModuleName) and -Dstart.param=VALUE it
 * then opens that module through RedirectController, as the app does, and prints that screen.
 * Run through Maven (see README: Start); it is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StoreBackend backend = StoreBackend.start(0);
        try {
            AppHost host = new AppHost(backend, true);
            HomeActivity home = host.start(SplashScreen.class, null, HomeActivity.class, 60000);
            if (home == null) {
                System.out.println("The app did not reach its home screen.");
                return;
            }
            String module = System.getProperty("start.module");
            if (module != null && !module.isEmpty()) {
                Activity current = host.current();
                RedirectController.redirect(current, ModuleName.valueOf(module), System.getProperty("start.param"));
                host.run(5000);
            }
        } finally {
            backend.stop();
        }
    }
}
