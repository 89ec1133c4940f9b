package br.com.mibevel.base.utils;

import br.com.mibevel.cart.utils.CartConsumeMessages;
import br.com.mibevel.utils.ui.MibevelBaseActivity;

/**
 * Base of the screens with a plain toolbar. Adds to MibevelBaseActivity the display of the
 * messages the stored cart carries.
 */
public abstract class ToolbarActivityHelper extends MibevelBaseActivity {

    /**
     * Shows the stored cart's messages as toasts, once: they are cleared afterwards.
     */
    protected void consumeCartMessages() {
        new CartConsumeMessages(this, null);
    }
}
