package br.com.mibevel.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;

import br.com.mibevel.base.ConfirmClientActivity;
import br.com.mibevel.cart.manager.CartManager;
import br.com.mibevel.base.LoginActivity;
import br.com.mibevel.base.R;
import br.com.mibevel.controller.enumeration.ModuleName;
import br.com.mibevel.utils.base.ClientUtils;

/** Log in with e-mail and password; an account not yet validated is confirmed by PIN (a step of registering a person too). */
public class LoginTest extends AccountTestBase {

    @Test
    public void passwordLoginChecksTheFormThenTheAccount() throws Exception {
        LoginActivity login = open(ModuleName.LOGIN, null, LoginActivity.class);
        assertNotNull(login);

        type(login, R.id.username, "maria.souza");
        type(login, R.id.password, "senha123");
        click(login, R.id.user_pass_login);
        assertNotNull("an e-mail without domain is refused before any request", error(login, R.id.username));

        type(login, R.id.username, "maria.souza@mail.example");
        type(login, R.id.password, "senha12");
        click(login, R.id.user_pass_login);
        assertTrue(dialogTexts(), dialogTexts().contains("E-mail ou senha incorretos."));
        assertEquals(login, host.current());

        // João's account is not validated yet: the right password leads to its confirmation by PIN.
        type(login, R.id.username, "joao.lima@mail.example");
        type(login, R.id.password, "joao2024");
        click(login, R.id.user_pass_login);
        ConfirmClientActivity confirm = host.runUntil(ConfirmClientActivity.class, 30000);
        assertNotNull(confirm);
        assertTrue(host.describe(confirm), host.describe(confirm).contains("joao.lima@mail.example"));

        String pin = lastPin("joao.lima@mail.example");
        type(confirm, R.id.confirm_client_code, pin.equals("000000") ? "000001" : "000000");
        click(confirm, R.id.confirm_client_go);
        assertEquals("Código inválido ou expirado.", String.valueOf(error(confirm, R.id.confirm_client_code)));
        assertFalse(confirm.isFinishing());

        type(confirm, R.id.confirm_client_code, pin);
        click(confirm, R.id.confirm_client_go);
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());

        // The confirmed client goes back to the login screen, which attaches it to the cart and keeps it.
        host.run(1500);
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("tk-joao", ClientUtils.get().getToken());
        assertTrue(ClientUtils.get().isValidated());
        assertEquals("joao.lima@mail.example", CartManager.INSTANCE.getCart().getClient().getEmail());
    }
}
