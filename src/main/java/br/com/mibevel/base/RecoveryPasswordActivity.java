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
import br.com.mibevel.provider.model.LoginBody;
import br.com.mibevel.provider.model.MibevelError;

import com.google.gson.Gson;

import org.jetbrains.annotations.NotNull;

/**
 * A forgotten password: a code goes to the e-mail, then the code and the new password (twice) set
 * it, as ChangePasswordActivity does for a logged client. It returns RESULT_OK with the client as
 * JSON under "client", so LoginActivity logs it in.
 */
public class RecoveryPasswordActivity extends ToolbarActivityHelper {

    private MibevelEditText email, code, password, confirmPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recovery_password);
        setTitle(R.string.label_recovery_password);
        setDisplayHomeAsUpEnabled(true);

        email = (MibevelEditText) findViewById(R.id.recovery_email);
        code = (MibevelEditText) findViewById(R.id.recovery_code);
        password = (MibevelEditText) findViewById(R.id.recovery_password);
        confirmPassword = (MibevelEditText) findViewById(R.id.recovery_confirm_password);

        findViewById(R.id.recovery_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPin();
            }
        });
        findViewById(R.id.recovery_go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePassword();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        ExternalApis.getInstance().initialize(this);
        ExternalApis.getInstance().sendScreen(this, getString(R.string.screen_name_recovery_password));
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
                Toast.makeText(RecoveryPasswordActivity.this, TextUtils.isEmpty(message) ? getString(R.string.message_pin_code_sent) : message, Toast.LENGTH_LONG).show();
                code.requestFocus();
            }

            @Override
            public void returnError(@NotNull MibevelError error) {
                dismissLoadingDialog();
                Toast.makeText(RecoveryPasswordActivity.this, MibevelErrorMessage.getMessage(RecoveryPasswordActivity.this, error), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Every field is checked, so all errors show at once.
     */
    private boolean checkFields() {
        boolean ok = checkEmail();

        if (TextUtils.isEmpty(code.getText().toString())) {
            code.setError(getString(R.string.status_please_inform_code));
            ok = false;
        } else {
            code.setError(null);
        }

        if (TextUtils.isEmpty(password.getText().toString())) {
            password.setError(getString(R.string.error_password_not_informed));
            ok = false;
        } else {
            password.setError(null);
        }

        if (TextUtils.isEmpty(confirmPassword.getText().toString())) {
            confirmPassword.setError(getString(R.string.error_confirm_password_not_informed));
            ok = false;
        } else if (!confirmPassword.getText().toString().equals(password.getText().toString())) {
            confirmPassword.setError(getString(R.string.error_passwords_dont_match));
            ok = false;
        } else {
            confirmPassword.setError(null);
        }

        return ok;
    }

    private void changePassword() {
        if (!checkFields()) {
            return;
        }

        Methods.hideKeyboard(this, confirmPassword);
        showLoadingDialog();
        LoginBody body = new LoginBody();
        body.setEmail(email.getText().toString());
        body.setPin(code.getText().toString());
        body.setPassword(password.getText().toString());

        ClientService.getInstance(this).forgetPassword(body, new ClientCallback.ClientReturn() {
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
                Toast.makeText(RecoveryPasswordActivity.this, MibevelErrorMessage.getMessage(RecoveryPasswordActivity.this, error), Toast.LENGTH_LONG).show();
            }
        });
    }
}
