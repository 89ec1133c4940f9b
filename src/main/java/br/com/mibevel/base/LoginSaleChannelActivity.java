package br.com.mibevel.base;

import android.content.Intent;

import br.com.mibevel.provider.model.Cart;
import br.com.mibevel.provider.model.Redirect;
import br.com.mibevel.provider.model.SalesChannel;
import br.com.mibevel.redirect.utils.RedirectEvaluator;
import br.com.mibevel.saleschannel.utils.SalesChannelHelper;
import br.com.mibevel.service.singleton.MibevelServiceConfig;

/**
 * The login a sales channel of type 1 asks for. The chosen channel is already applied (URL and
 * header) but not saved; once the client is logged in, the channel is set again, which now saves
 * it, and the home opens. The screen closes with RESULT_OK, as LoginActivity does.
 */
public class LoginSaleChannelActivity extends LoginActivity {

    @Override
    protected void onCartReturnSuccess(Cart cart) {
        super.onCartReturnSuccess(cart);

        SalesChannel channel = MibevelServiceConfig.getSalesChannel();
        if (channel != null) {
            SalesChannelHelper.setSalesChannel(this, channel);
        }
        RedirectEvaluator.INSTANCE.evaluate(this, new Redirect(9), null, null);
    }

    /** A sales channel's account is a company's: "Criar conta" opens the company sign-up. */
    @Override
    protected void startCreateAccount() {
        startActivity(new Intent(this, RegisterCompanyInformationSalesChannelActivity.class));
    }
}
