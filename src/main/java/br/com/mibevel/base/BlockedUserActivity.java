/*
 * Reads the client from the "client" extra and asks the server to e-mail a code as soon as the
 * screen opens. The resend, cancel and go buttons drive everything after that. Submitting runs two
 * requests in sequence: validateClient checks the code, and only its success starts
 * CartService.addClient, using the returned token and the stored cart id. One loading dialog
 * covers each request chain and is dismissed in every callback. A result is set only by the cancel
 * button or after both requests succeed.
 */
package br.com.mibevel.base;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import br.com.mibevel.base.apis.ExternalApis;
import br.com.mibevel.base.cart.CartManager;
import br.com.mibevel.base.utils.Methods;
import br.com.mibevel.base.utils.MibevelErrorMessage;
import br.com.mibevel.base.utils.ToolbarActivityHelper;
import br.com.mibevel.base.widget.MibevelEditText;
import br.com.mibevel.cartpresenter.CartCallback;
import br.com.mibevel.cartpresenter.CartService;
import br.com.mibevel.clientpresenter.ClientCallback;
import br.com.mibevel.clientpresenter.ClientService;
import br.com.mibevel.provider.model.AddClient;
import br.com.mibevel.provider.model.Cart;
import br.com.mibevel.provider.model.ClientData;
import br.com.mibevel.provider.model.LoginBody;
import br.com.mibevel.provider.model.MibevelError;

import com.google.gson.Gson;

import org.jetbrains.annotations.NotNull;

/**
 * Opened by LoginActivity when the cart refuses the client. The client proves the account with the
 * code sent to its e-mail; the client is then attached to the cart again and the screen returns
 * RESULT_OK with the cart as JSON under "cart". Leaving without it returns RESULT_CANCELED, and
 * LoginActivity takes the client off the cart.
 */
public class BlockedUserActivity extends ToolbarActivityHelper {

    private ClientData client;
    private MibevelEditText pin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blocked_user);
        setTitle(R.string.title_activity_blocked_user);
        setDisplayHomeAsUpEnabled(true);

        // Gson returns null for a null string, so a missing extra ends up as a null client and is
        // caught by the check below.
        client = new Gson().fromJson(getIntent().getStringExtra("client"), ClientData.class);
        // Sending or checking a code needs the e-mail. The early return leaves pin unset, but no
        // click listener that reads it has been attached yet.
        if (client == null || TextUtils.isEmpty(client.getEmail())) {
            Toast.makeText(this, R.string.error_message_unexpected, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        ((TextView) findViewById(R.id.blocked_user_message)).setText(getString(R.string.layout_blocked_user_message, client.getEmail()));
        pin = (MibevelEditText) findViewById(R.id.blocked_user_code);

        findViewById(R.id.blocked_user_resend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPin();
            }
        });
        findViewById(R.id.blocked_user_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        findViewById(R.id.blocked_user_go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unlock();
            }
        });

        // This runs on every onCreate, so if the activity is created again, another code is
        // requested.
        sendPin();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with dispose in onPause, so each resume is matched by one dispose before the next
        // initialize.
        ExternalApis.getInstance().initialize(this);
        ExternalApis.getInstance().sendScreen(this, getString(R.string.screen_name_blocked_user));
    }

    @Override
    protected void onPause() {
        ExternalApis.getInstance().dispose(this);
        super.onPause();
    }

    /**
     * On success the server's message is ignored and only the dialog is closed. A failure is shown
     * as a toast, and the user can press resend again.
     */
    private void sendPin() {
        showLoadingDialog();
        LoginBody body = new LoginBody();
        body.setEmail(client.getEmail());

        ClientService.getInstance(this).sendPin(body, new ClientCallback.StringReturn() {
            @Override
            public void returnSuccess(@NotNull String message) {
                dismissLoadingDialog();
            }

            @Override
            public void returnError(@NotNull MibevelError error) {
                dismissLoadingDialog();
                Toast.makeText(BlockedUserActivity.this, MibevelErrorMessage.getMessage(BlockedUserActivity.this, error), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The code is checked first; only a validated client is attached to the cart again.
     */
    private void unlock() {
        // Only an empty field is refused here; any other text, spaces included, goes to the server
        // as typed.
        if (TextUtils.isEmpty(pin.getText().toString())) {
            pin.setError(getString(R.string.status_please_inform_code));
            return;
        }
        // Clears an error left from an earlier attempt before the new request starts.
        pin.setError(null);

        showLoadingDialog();
        LoginBody body = new LoginBody();
        body.setEmail(client.getEmail());
        body.setPin(pin.getText().toString());

        // Only the token of the returned ClientData is used. A code the server rejects is shown on
        // the field itself, and the screen stays open for another try.
        ClientService.getInstance(this).validateClient(body, new ClientCallback.ClientReturn() {
            @Override
            public void returnSuccess(@NotNull ClientData clientData) {
                // The keyboard is hidden once the code is accepted, before the cart request has
                // answered.
                Methods.hideKeyboard(BlockedUserActivity.this, pin);

                AddClient addClient = new AddClient();
                // The client is attached to the cart id that CartManager holds, not to one passed
                // in the intent.
                addClient.setCartId(new CartManager(BlockedUserActivity.this).getCartId());
                addClient.setToken(clientData.getToken());

                // The dialog shown before validation stays up through this second request; both of
                // its callbacks dismiss it.
                CartService.getInstance(BlockedUserActivity.this).addClient(addClient, new CartCallback.CartReturn() {
                    @Override
                    public void returnSuccess(@NotNull Cart cart) {
                        dismissLoadingDialog();
                        Intent intent = new Intent();
                        // The key comes from LoginActivity, so both screens read and write the
                        // cart under the same name.
                        intent.putExtra(LoginActivity.KEY_RESPONSE_CART, new Gson().toJson(cart));
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void returnError(@NotNull MibevelError error) {
                        // If attaching fails after the code was accepted, the screen stays open
                        // with no result set. Pressing go again validates the same code once more
                        // before retrying the cart.
                        dismissLoadingDialog();
                        Toast.makeText(BlockedUserActivity.this, MibevelErrorMessage.getMessage(BlockedUserActivity.this, error), Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void returnError(@NotNull MibevelError error) {
                dismissLoadingDialog();
                pin.setError(MibevelErrorMessage.getMessage(BlockedUserActivity.this, error));
            }
        });
    }
}
