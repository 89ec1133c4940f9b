package br.com.mibevel.base;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Toast;

import br.com.mibevel.base.apis.ExternalApis;
import br.com.mibevel.base.utils.Methods;
import br.com.mibevel.base.utils.MibevelErrorMessage;
import br.com.mibevel.base.utils.ToolbarActivityHelper;
import br.com.mibevel.base.widget.MibevelEditText;
import br.com.mibevel.clientpresenter.ClientCallback;
import br.com.mibevel.clientpresenter.ClientService;
import br.com.mibevel.provider.model.ClientData;
import br.com.mibevel.provider.model.ClientToken;
import br.com.mibevel.provider.model.LoginBody;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.model.ResetPassword;

import com.google.gson.Gson;

import org.jetbrains.annotations.NotNull;

/**
 * Login with a code sent to the e-mail: the code gives the client's token, the token the client.
 * It returns RESULT_OK with the client as JSON under "client", as LoginActivity reads it.
 */
public class LoginPinActivity extends ToolbarActivityHelper {

    private MibevelEditText email;
    private MibevelEditText pin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_pin);
        setTitle(R.string.label_login_pin);
        setDisplayHomeAsUpEnabled(true);

        email = (MibevelEditText) findViewById(R.id.login_pin_email);
        pin = (MibevelEditText) findViewById(R.id.login_pin_code);

        findViewById(R.id.login_pin_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPin();
            }
        });
        findViewById(R.id.login_pin_go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        ExternalApis.getInstance().initialize(this);
        ExternalApis.getInstance().sendScreen(this, getString(R.string.screen_name_login_pin));
    }

    @Override
    protected void onPause() {
        ExternalApis.getInstance().dispose(this);
        super.onPause();
    }

    private boolean checkEmail() {
        if (!Patterns.EMAIL_ADDRESS.matcher(email.getText().toString()).matches()) {
            email.setError(getString(R.string.error_invalid_email_format));
            return false;
        }
        email.setError(null);
        return true;
    }

    private void sendPin() {
        if (!checkEmail()) {
            return;
        }
        showLoadingDialog();
        LoginBody body = new LoginBody();
        body.setEmail(email.getText().toString());

        ClientService.getInstance(this).sendPin(body, new ClientCallback.StringReturn() {
            @Override
            public void returnSuccess(@NotNull String message) {
                dismissLoadingDialog();
                Toast.makeText(LoginPinActivity.this, TextUtils.isEmpty(message) ? getString(R.string.message_pin_code_sent) : message, Toast.LENGTH_LONG).show();
                pin.requestFocus();
            }

            @Override
            public void returnError(@NotNull MibevelError error) {
                dismissLoadingDialog();
                Toast.makeText(LoginPinActivity.this, MibevelErrorMessage.getMessage(LoginPinActivity.this, error), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void login() {
        boolean ok = checkEmail();
        if (TextUtils.isEmpty(pin.getText().toString())) {
            pin.setError(getString(R.string.status_please_inform_code));
            ok = false;
        } else {
            pin.setError(null);
        }
        if (!ok) {
            return;
        }

        Methods.hideKeyboard(this, pin);
        showLoadingDialog();
        ResetPassword body = new ResetPassword();
        body.setEmail(email.getText().toString());
        body.setPin(pin.getText().toString());

        ClientService.getInstance(this).loginPin(body, new ClientCallback.ClientTokenReturn() {
            @Override
            public void returnSuccess(@NotNull ClientToken clientToken) {
                ClientData clientData = new ClientData();
                clientData.setToken(clientToken.getToken());

                ClientService.getInstance(LoginPinActivity.this).getClient(clientData, new ClientCallback.ClientReturn() {
                    @Override
                    public void returnSuccess(@NotNull ClientData client) {
                        dismissLoadingDialog();
                        Intent intent = new Intent();
                        intent.putExtra(LoginActivity.KEY_RESPONSE_CLIENT, new Gson().toJson(client));
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void returnError(@NotNull MibevelError error) {
                        dismissLoadingDialog();
                        Toast.makeText(LoginPinActivity.this, MibevelErrorMessage.getMessage(LoginPinActivity.this, error), Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void returnError(@NotNull MibevelError error) {
                dismissLoadingDialog();
                pin.setError(MibevelErrorMessage.getMessage(LoginPinActivity.this, error));
            }
        });
    }
}
