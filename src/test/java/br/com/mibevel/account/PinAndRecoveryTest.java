/*
 * Drives the two screens reached from the login screen's links, both built on a PIN sent to an
 * e-mail. Each test opens the login screen, follows a link and waits for the next screen. A failed
 * step must leave its screen open with the error on the field. A passing step ends with RESULT_OK
 * and the client as JSON under LoginActivity.KEY_RESPONSE_CLIENT, which is parsed with Gson and
 * checked by its token.
 */
package br.com.mibevel.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.gson.Gson;

import org.junit.Test;

import br.com.mibevel.base.LoginActivity;
import br.com.mibevel.base.LoginPinActivity;
import br.com.mibevel.base.R;
import br.com.mibevel.base.RecoveryPasswordActivity;
import br.com.mibevel.controller.enumeration.ModuleName;
import br.com.mibevel.provider.model.ClientData;

/** Log in with a PIN sent by e-mail; recover a forgotten password. */
public class PinAndRecoveryTest extends AccountTestBase {

    @Test
    public void pinLoginHandsBackTheClientOfThatEmail() throws Exception {
        LoginActivity login = open(ModuleName.LOGIN, null, LoginActivity.class);
        click(login, R.id.pin_login_button);
        LoginPinActivity pinLogin = host.runUntil(LoginPinActivity.class, 30000);
        assertNotNull(pinLogin);

        type(pinLogin, R.id.login_pin_email, "ana.costa@mail.example");
        click(pinLogin, R.id.login_pin_send);
        // Read only after the send click, so the code compared against is the one for the address
        // just typed.
        String pin = lastPin("ana.costa@mail.example");

        // Same wrong-code rule as elsewhere: 000000 becomes 000001 and any other PIN becomes
        // 000000, so the typed code never matches.
        type(pinLogin, R.id.login_pin_code, pin.equals("000000") ? "000001" : "000000");
        click(pinLogin, R.id.login_pin_go);
        assertEquals("Código inválido ou expirado.", String.valueOf(error(pinLogin, R.id.login_pin_code)));
        assertFalse(pinLogin.isFinishing());

        type(pinLogin, R.id.login_pin_code, pin);
        click(pinLogin, R.id.login_pin_go);
        assertEquals(Activity.RESULT_OK, shadowOf(pinLogin).getResultCode());
        ClientData client = new Gson().fromJson(shadowOf(pinLogin).getResultIntent().getStringExtra(LoginActivity.KEY_RESPONSE_CLIENT), ClientData.class);
        assertEquals("tk-ana", client.getToken());
        assertEquals("Ana", client.getFirstName());
    }

    @Test
    public void recoveryNeedsMatchingPasswordsAndTheMailedPin() throws Exception {
        LoginActivity login = open(ModuleName.LOGIN, null, LoginActivity.class);
        click(login, R.id.forgot_password);
        RecoveryPasswordActivity recovery = host.runUntil(RecoveryPasswordActivity.class, 30000);
        assertNotNull(recovery);

        type(recovery, R.id.recovery_email, "maria.souza@mail.example");
        click(recovery, R.id.recovery_send);
        // The right PIN is typed from the start, so the first refusal can only come from the two
        // passwords differing.
        type(recovery, R.id.recovery_code, lastPin("maria.souza@mail.example"));
        type(recovery, R.id.recovery_password, "novaSenha1");
        type(recovery, R.id.recovery_confirm_password, "novaSenha2");
        click(recovery, R.id.recovery_go);
        assertEquals("As senhas não conferem.", String.valueOf(error(recovery, R.id.recovery_confirm_password)));
        assertFalse(recovery.isFinishing());

        // Only the confirmation field is retyped; the code and the new password typed before are
        // kept.
        type(recovery, R.id.recovery_confirm_password, "novaSenha1");
        click(recovery, R.id.recovery_go);
        assertEquals(Activity.RESULT_OK, shadowOf(recovery).getResultCode());
        ClientData client = new Gson().fromJson(shadowOf(recovery).getResultIntent().getStringExtra(LoginActivity.KEY_RESPONSE_CLIENT), ClientData.class);
        assertEquals("tk-maria", client.getToken());
    }
}
