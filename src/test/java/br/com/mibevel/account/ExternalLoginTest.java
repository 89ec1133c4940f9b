/*
 * Follows a Google sign-in from the point where its answer comes back. First it checks that the
 * Facebook button hands over to the Facebook screen. Then the test calls the client service itself
 * and passes the answer to the binding screen by hand. That screen gets a wrong PIN and then the
 * right one. The client it returns is compared with a second external login for the same Google
 * id, made through the same externalLogin helper.
 */
package br.com.mibevel.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.FacebookActivity;
import com.google.gson.Gson;

import org.junit.Test;

import br.com.mibevel.base.BindExternalUserActivity;
import br.com.mibevel.base.LoginActivity;
import br.com.mibevel.base.R;
import br.com.mibevel.clientpresenter.ClientCallback;
import br.com.mibevel.clientpresenter.ClientService;
import br.com.mibevel.controller.enumeration.ModuleName;
import br.com.mibevel.provider.model.ClientData;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.model.RegisterClientBody;

/**
 * The Facebook button opens Facebook's own log-in screen. Neither it nor Google's sign-in
 * screen can finish here, so the test starts from Google's answer, with the
 * body LoginActivity.registerGoogle builds from it: an account already registered by e-mail is bound
 * by the PIN sent to it, and the same Google id then logs in at once.
 */
public class ExternalLoginTest extends AccountTestBase {

    @Test
    public void googleAccountOfARegisteredEmailIsBoundByPin() throws Exception {
        setting("hasFacebookLogin", true);
        LoginActivity login = open(ModuleName.LOGIN, null, LoginActivity.class);
        // Robolectric records the activity started for a result instead of running it, so this
        // only checks where the button leads before the login screen is closed.
        login.findViewById(R.id.fb_login_button).performClick();
        Intent facebook = shadowOf(login).peekNextStartedActivityForResult().intent;
        assertEquals(FacebookActivity.class.getName(), facebook.getComponent().getClassName());
        login.finish();

        ClientData answer = externalLogin("maria.souza@mail.example", "g-4455");
        assertFalse("a registered e-mail is bound only after its PIN", answer.isValidated());

        // What LoginActivity.startTinder opens for that answer.
        Intent intent = new Intent(host.current(), BindExternalUserActivity.class)
                .putExtra(BindExternalUserActivity.KEY_TYPE, BindExternalUserActivity.TYPE_GOOGLE)
                .putExtra(BindExternalUserActivity.KEY_CLIENT, new Gson().toJson(answer));
        host.current().startActivity(intent);
        BindExternalUserActivity bind = host.runUntil(BindExternalUserActivity.class, 30000);
        assertNotNull(bind);

        String pin = lastPin("maria.souza@mail.example");
        // The wrong code is derived from the real one so the two always differ: a PIN of 000000
        // gives 000001, and any other PIN gives 000000.
        type(bind, R.id.bind_external_user_code, pin.equals("000000") ? "000001" : "000000");
        click(bind, R.id.bind_external_user_go);
        assertTrue(dialogTexts(), dialogTexts().contains("Código inválido ou expirado."));
        assertFalse(bind.isFinishing());

        type(bind, R.id.bind_external_user_code, pin);
        click(bind, R.id.bind_external_user_go);
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        ClientData bound = new Gson().fromJson(shadowOf(bind).getResultIntent().getStringExtra(LoginActivity.KEY_RESPONSE_CLIENT), ClientData.class);
        // The bound client carries the existing account's token, which the second login below must
        // return as well.
        assertEquals("tk-maria", bound.getToken());

        ClientData again = externalLogin("maria.souza@mail.example", "g-4455");
        assertTrue(again.isValidated());
        assertEquals("tk-maria", again.getToken());
    }

    private ClientData externalLogin(String email, String googleId) {
        RegisterClientBody body = new RegisterClientBody();
        body.setEmail(email);
        body.setFirstName("Maria");
        body.setLastName("Souza");
        body.setGoogleId(googleId);
        // A one-element array lets the anonymous callback hand its result out, since it can only
        // capture final locals.
        final ClientData[] answer = new ClientData[1];
        ClientService.getInstance(host.current()).performExternalLogin(body, new ClientCallback.ClientReturn() {
            @Override
            public void returnSuccess(ClientData result) {
                answer[0] = result;
            }

            @Override
            public void returnError(MibevelError error) {
                // Any error answer fails the test; should it not surface here, the slot stays null
                // and the check after the wait fails instead.
                throw new AssertionError(error.getMessage());
            }
        });
        // Gives the request time to answer before the slot is read.
        host.run(1500);
        assertNotNull(answer[0]);
        return answer[0];
    }
}
