package br.com.mibevel.extras;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.os.Process;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import br.com.mibevel.StartedAppTestBase;
import br.com.mibevel.base.HelpActivity;
import br.com.mibevel.base.HomeActivity;
import br.com.mibevel.base.R;
import br.com.mibevel.base.dialog.ReportBugDialog;

/** An uncaught exception ends the process on the crash screen, which reports or restarts the app. */
public class CrashScreenTest extends StartedAppTestBase {

    @Test
    public void crashShowsHelpScreenThatReportsAndRestarts() {
        // The handler the splash installed gets what no one caught.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("falha"));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // The crash screen's new task (FLAG_ACTIVITY_CLEAR_TASK) leaves none of the old screens.
        home.finish();

        HelpActivity help = host.runUntil(HelpActivity.class, 5000);
        assertNotNull(help);
        String screen = host.describe(help);
        assertTrue(screen, screen.contains("Mibevel") && screen.contains("Enviar relatório"));

        help.findViewById(R.id.btn_feedback).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ReportBugDialog);
        ShadowDialog.getLatestDialog().dismiss();

        help.findViewById(R.id.btn_reset).performClick();
        HomeActivity restarted = host.runUntil(HomeActivity.class, 60000);
        assertNotNull("the restart did not reach the home", restarted);
        assertNotSame(home, restarted);
    }
}
