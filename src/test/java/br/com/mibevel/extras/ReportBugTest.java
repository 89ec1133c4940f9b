package br.com.mibevel.extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import backend.StoreBackend;
import br.com.mibevel.StartedAppTestBase;
import br.com.mibevel.base.R;
import br.com.mibevel.base.dialog.ReportBugDialog;

/** "Relatar um problema" checks the form, sends the report with the device's details and confirms it. */
public class ReportBugTest extends StartedAppTestBase {

    @Test
    public void reportIsCheckedThenSentAndConfirmed() throws Exception {
        assertTrue(Screens.follow(host, "{\"Type\":24}"));
        host.run(300);
        Dialog report = ShadowDialog.getLatestDialog();
        assertTrue(report instanceof ReportBugDialog);
        EditText email = report.findViewById(R.id.report_bug_email);
        EditText text = report.findViewById(R.id.report_bug_text);

        // A wrong e-mail is refused on the spot: nothing is sent, no other dialog opens.
        email.setText("cliente@semdominio");
        text.setText("O carrinho não abre.");
        Screens.withText(report.getWindow().getDecorView(), "Enviar").performClick();
        host.run(300);
        assertEquals("E-mail inválido.", String.valueOf(email.getError()));
        assertSame(report, ShadowDialog.getLatestDialog());

        // Without the backend the form stays open with what was typed, to be sent again.
        int port = backend.port();
        backend.stop();
        email.setText("cliente@exemplo.com");
        Screens.withText(report.getWindow().getDecorView(), "Enviar").performClick();
        host.run(2000);
        assertTrue(report.isShowing());
        assertEquals("O carrinho não abre.", text.getText().toString());

        backend = StoreBackend.start(port);
        Screens.withText(report.getWindow().getDecorView(), "Enviar").performClick();
        host.run(2000);

        assertFalse(report.isShowing());
        String confirmation = Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<>()).toString();
        assertTrue(confirmation, confirmation.contains("Obrigado! Recebemos seu relato."));
    }
}
