package br.com.mibevel.product;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;

import br.com.mibevel.R;
import br.com.mibevel.base.NotifyMeActivity;
import br.com.mibevel.store.polishop.product.PolishopProductActivity;

/** Asking to be told when an out-of-stock SKU is back. */
public class NotifyMeTest extends ProductTestBase {

    @Test
    public void askToBeNotifiedOfAnOutOfStockSku() {
        PolishopProductActivity page = openProduct("2001", "Camiseta Básica Algodão");
        click(page, "Avise-me");

        NotifyMeActivity notifyMe = host.runUntil(NotifyMeActivity.class, 10000);
        assertNotNull(notifyMe);
        // Only what no seller has: Branco G (Branco P and M are in stock).
        click(notifyMe, "Branco");
        assertNull(find(notifyMe.getWindow().getDecorView(), "P"));
        click(notifyMe, "G");

        EditText email = notifyMe.findViewById(R.id.notify_me_email);
        // Not an e-mail: nothing is sent and the screen stays.
        email.setText("ana@");
        notifyMe.findViewById(R.id.notity_me_button).performClick();
        host.run(1000);
        assertFalse(notifyMe.isFinishing());

        email.setText("ana@example.com");
        notifyMe.findViewById(R.id.notity_me_button).performClick();
        host.run(1500);
        assertTrue(notifyMe.isFinishing());
    }
}
