/*
 * Fills the sign-up forms field by field and checks both the rejection path and the acceptance
 * path. The person form is first sent with an e-mail lacking a full domain and a CPF with wrong
 * check digits. It must stay open with errors on both fields, then go on to PIN confirmation once
 * the two are corrected. The company flow goes from the sales-channel login to the company data
 * screen and on to its address screen. Saving there ends with RESULT_OK and a toast naming the
 * company.
 */
package br.com.mibevel.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import br.com.mibevel.base.ConfirmClientActivity;
import br.com.mibevel.base.LoginSaleChannelActivity;
import br.com.mibevel.base.R;
import br.com.mibevel.base.RegisterAddressSalesChannelActivity;
import br.com.mibevel.base.RegisterClientActivity;
import br.com.mibevel.base.RegisterCompanyInformationSalesChannelActivity;
import br.com.mibevel.controller.enumeration.ModuleName;

/** Register a person; register a company for a B2B sales channel. */
public class RegisterTest extends AccountTestBase {

    @Test
    public void personIsRegisteredOnlyWithValidEmailAndCpfThenConfirmed() {
        RegisterClientActivity register = open(ModuleName.REGISTER_CLIENT, null, RegisterClientActivity.class);
        type(register, R.id.name, "Beatriz");
        type(register, R.id.surname, "Alves");
        type(register, R.id.email, "beatriz.alves@mail");
        type(register, R.id.birthdate, "12/05/1992");
        // This CPF differs from the accepted one below only in its two check digits, so the
        // document check alone rejects it.
        type(register, R.id.document, "123.456.789-00");
        type(register, R.id.phone, "11912345678");
        ((RadioButton) register.findViewById(R.id.female_radio_button)).setChecked(true);
        click(register, R.id.save_changes_button);
        assertNotNull(error(register, R.id.email));
        assertNotNull(error(register, R.id.document));
        // Identity, not equality: no other screen may have come up while the errors are shown.
        assertTrue(host.current() == register);

        type(register, R.id.email, "beatriz.alves@mail.example");
        type(register, R.id.document, "123.456.789-09");
        click(register, R.id.save_changes_button);
        // The document error must be cleared on the second attempt before the confirmation screen
        // opens.
        assertNull(error(register, R.id.document));
        ConfirmClientActivity confirm = host.runUntil(ConfirmClientActivity.class, 30000);
        assertNotNull(confirm);
        assertTrue(host.describe(confirm), host.describe(confirm).contains("beatriz.alves@mail.example"));

        // Without the document setting the CPF field and its frame are hidden.
        setting("hasDocument", false);
        // A new form is opened after the setting changes, and that form is the one checked for the
        // hidden field.
        RegisterClientActivity withoutDocument = open(ModuleName.REGISTER_CLIENT, null, RegisterClientActivity.class);
        assertNotNull(withoutDocument);
        assertEquals(View.GONE, withoutDocument.findViewById(R.id.document).getVisibility());
    }

    @Test
    public void companyAndItsAddressAreSentTogether() {
        // The log-in of a company's sales channel: its "Criar conta" signs a company up.
        host.current().startActivity(new Intent(host.current(), LoginSaleChannelActivity.class));
        // The sales-channel login is started directly rather than through a module, and its
        // create-account button leads to the company form.
        click(host.runUntil(LoginSaleChannelActivity.class, 30000), R.id.create_account);
        RegisterCompanyInformationSalesChannelActivity company = host.runUntil(RegisterCompanyInformationSalesChannelActivity.class, 30000);
        assertNotNull(company);
        type(company, R.id.company_name, "Mercadinho Boa Vista Ltda");
        type(company, R.id.email, "compras@boavista.example");
        type(company, R.id.cnpj, "11222333000181");
        type(company, R.id.state_inscription, "1234567890");
        type(company, R.id.phone_number, "4133221100");
        // This button only moves on to the address screen; the company data goes out with the
        // address at the end.
        click(company, R.id.btn_next);

        RegisterAddressSalesChannelActivity address = host.runUntil(RegisterAddressSalesChannelActivity.class, 30000);
        assertNotNull(address);
        type(address, R.id.postal_code, "80010000");
        // Waits for the postal-code lookup, which fills the street before the number is typed.
        host.run(1500);
        assertEquals("Rua XV de Novembro", ((android.widget.TextView) address.findViewById(R.id.street_name)).getText().toString());
        type(address, R.id.street_number, "210");
        click(address, R.id.save_changes_button);

        assertEquals(Activity.RESULT_OK, shadowOf(address).getResultCode());
        // The toast is taken as the sign that company and address were sent together, so it must
        // name the company typed on the first screen.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("Mercadinho Boa Vista Ltda"));
    }
}
