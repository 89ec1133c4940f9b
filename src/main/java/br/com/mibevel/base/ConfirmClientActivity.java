/*
 * Reads the client from EXTRA_CLIENT_DATA and sends a code when the screen opens. A failure of
 * that first send is reported, but a success is not. Resend and go are the only buttons wired. Go
 * calls validateClient once. On success the ClientData returned by the server, not the one
 * received in the extra, is passed back to the caller. A failed validation leaves the screen open
 * with the message on the code field.
 */
package br.com.mibevel.base;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import br.com.mibevel.base.apis.ExternalApis;
import br.com.mibevel.base.utils.Methods;
import br.com.mibevel.base.utils.MibevelErrorMessage;
import br.com.mibevel.base.utils.ToolbarActivityHelper;
import br.com.mibevel.base.widget.MibevelEditText;
import br.com.mibevel.clientpresenter.ClientCallback;
import br.com.mibevel.clientpresenter.ClientService;
import br.com.mibevel.provider.model.ClientData;
import br.com.mibevel.provider.model.LoginBody;
import br.com.mibevel.provider.model.MibevelError;

import com.google.gson.Gson;

import org.jetbrains.annotations.NotNull;

/**
 * Confirms a client not yet validated (after a login or a registration) with the code sent to the
 * client's e-mail. A code is sent when the screen opens. On success it returns RESULT_OK with the
 * validated client as JSON under "client", as LoginActivity reads it.
 */
public class ConfirmClientActivity extends ToolbarActivityHelper {

    public static final String EXTRA_CLIENT_DATA = "clientData";
    public static final String EXTRA_FROM_LOGIN = "SP_CONFIRM_FROM_LOGIN";

    private ClientData client;
    private MibevelEditText pin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_client);
        setTitle(R.string.title_activity_confirm_client);
        setDisplayHomeAsUpEnabled(true);

        // A missing extra gives a null string, which Gson turns into a null client, so the check
        // below also covers that case.
        client = new Gson().fromJson(getIntent().getStringExtra(EXTRA_CLIENT_DATA), ClientData.class);
        if (client == null || TextUtils.isEmpty(client.getEmail())) {
            Toast.makeText(this, R.string.error_message_unexpected, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        ((TextView) findViewById(R.id.confirm_client_message)).setText(getString(R.string.layout_confirm_client_message, client.getEmail()));
        pin = (MibevelEditText) findViewById(R.id.confirm_client_code);

        findViewById(R.id.confirm_client_resend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPin(true);
            }
        });
        findViewById(R.id.confirm_client_go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validatePin();
            }
        });

        // false means the automatic send on open shows no toast when it succeeds.
        sendPin(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with dispose in onPause, so every initialize on resume is followed by one dispose
        // before the next.
        ExternalApis.getInstance().initialize(this);
        ExternalApis.getInstance().sendScreen(this, getString(R.string.screen_name_confirm_client));
    }

    @Override
    protected void onPause() {
        ExternalApis.getInstance().dispose(this);
        super.onPause();
    }

    /**
     * The server's message is shown only for a resend the user asked for.
     */
    private void sendPin(final boolean showMessage) {
        showLoadingDialog();
        LoginBody body = new LoginBody();
        body.setEmail(client.getEmail());

        ClientService.getInstance(this).sendPin(body, new ClientCallback.StringReturn() {
            @Override
            public void returnSuccess(@NotNull String message) {
                dismissLoadingDialog();
                if (showMessage) {
                    // An empty server message falls back to the local text. For example, "" shows
                    // message_pin_code_sent, while any other text is shown as the server sent it.
                    Toast.makeText(ConfirmClientActivity.this, TextUtils.isEmpty(message) ? getString(R.string.message_pin_code_sent) : message, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void returnError(@NotNull MibevelError error) {
                dismissLoadingDialog();
                // Errors are toasted whatever showMessage is, so a failed send on open is reported
                // too.
                Toast.makeText(ConfirmClientActivity.this, MibevelErrorMessage.getMessage(ConfirmClientActivity.this, error), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void validatePin() {
        // Only an empty field is refused locally; the server decides whether the code is right.
        if (TextUtils.isEmpty(pin.getText().toString())) {
            pin.setError(getString(R.string.status_please_inform_code));
            return;
        }
        pin.setError(null);

        showLoadingDialog();
        LoginBody body = new LoginBody();
        body.setEmail(client.getEmail());
        body.setPin(pin.getText().toString());

        ClientService.getInstance(this).validateClient(body, new ClientCallback.ClientReturn() {
            @Override
            public void returnSuccess(@NotNull ClientData clientData) {
                // The keyboard is hidden and the dialog closed before finish, so neither is left
                // attached to the closing screen.
                Methods.hideKeyboard(ConfirmClientActivity.this, pin);
                dismissLoadingDialog();

                Intent intent = new Intent();
                // The key is LoginActivity's constant, so the caller reads the client under the
                // same name it was stored.
                intent.putExtra(LoginActivity.KEY_RESPONSE_CLIENT, new Gson().toJson(clientData));
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void returnError(@NotNull MibevelError error) {
                dismissLoadingDialog();
                // The message goes on the field, and the screen stays open for the user to correct
                // the code or ask for a new one.
                pin.setError(MibevelErrorMessage.getMessage(ConfirmClientActivity.this, error));
            }
        });
    }
}
