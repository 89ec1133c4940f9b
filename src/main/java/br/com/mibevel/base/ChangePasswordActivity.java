/*
 * Lets the stored client set a new password with a PIN code sent to their email. A PIN is
 * requested as soon as the screen is created and again from the resend link, and the server's
 * reply is toasted only for a resend. Submitting, by the button or the keyboard's done action,
 * validates the three fields and then sends email, PIN and new password to
 * ClientService.forgetPassword. On success the returned client is saved and a success dialog
 * closes the screen when confirmed.
 */
package br.com.mibevel.base;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import br.com.mibevel.base.apis.ExternalApis;
import br.com.mibevel.base.utils.ClientUtil;
import br.com.mibevel.base.utils.MibevelErrorMessage;
import br.com.mibevel.base.utils.ToolbarActivityHelper;
import br.com.mibevel.base.widget.MibevelEditText;
import br.com.mibevel.clientpresenter.ClientCallback;
import br.com.mibevel.clientpresenter.ClientService;
import br.com.mibevel.provider.model.ClientData;
import br.com.mibevel.provider.model.LoginBody;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.utils.ui.dialog.MibevelDialog;

import org.jetbrains.annotations.NotNull;

public class ChangePasswordActivity extends ToolbarActivityHelper {

    private MibevelEditText code, password, confirm_password;
    /**
     * Set by the resend link and cleared on a successful send, so only a send the user asked for
     * shows the server message while the automatic first send stays silent.
     */
    private boolean resendPin = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        setDisplayHomeAsUpEnabled(true);
        setTitle(getResources().getString(R.string.label_change_password));

        code = (MibevelEditText) findViewById(R.id.pin_code);
        password = (MibevelEditText) findViewById(R.id.new_password);
        confirm_password = (MibevelEditText) findViewById(R.id.confirm_new_password);

        TextView label = (TextView) findViewById(R.id.change_password_requirements_label);
        label.setText(Html.fromHtml(getString(R.string.label_create_password_requirements)));

        findViewById(R.id.change_password_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        performChangePasswordClick();
                    }
                });

        findViewById(R.id.resend_pin_code).setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        // The flag must be set before sendPin, since the success callback reads
                        // it.
                        resendPin = true;
                        sendPin();
                    }
                });

        confirm_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Consumes the done action only when validation fails, so the field stays
                    // focused for corrections; after a valid submission false lets the default
                    // done handling run.
                    return !performChangePasswordClick();
                }

                return false;
            }
        });

        // The PIN is requested on creation, so the user gets a code without any extra step.
        sendPin();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ExternalApis.getInstance().initialize(this);
        ExternalApis.getInstance().sendScreen(this, getString(R.string.screen_name_recovery_password));
    }

    @Override
    protected void onPause() {
        // Disposed before super.onPause, the reverse of the order used in onResume.
        ExternalApis.getInstance().dispose(this);
        super.onPause();
    }

    /**
     * Checks every field instead of stopping at the first problem, so all errors show at once, and
     * clears the error on each field that is now valid. Example: an empty code with passwords
     * "abc" and "abd" sets an error on code and a mismatch error on confirm_password, and returns
     * false.
     */
    private boolean checkFields() {
        boolean result = true;

        if (TextUtils.isEmpty(code.getText().toString())) {
            code.setError(getResources().getString(R.string.status_please_inform_code));
            result = false;
        } else {
            code.setError(null);
        }

        if (TextUtils.isEmpty(password.getText().toString())){
            password.setError(getResources().getString(R.string.error_password_not_informed));
            result = false;
        } else {
            password.setError(null);
        }

        if (TextUtils.isEmpty(confirm_password.getText().toString())) {
            confirm_password.setError(getResources().getString(R.string.error_confirm_password_not_informed));
            result = false;
        } else {
            confirm_password.setError(null);
        }

        // The match check runs only when both passwords are filled, so it never replaces a "not
        // informed" error; a match clears the confirm field's error.
        if (!TextUtils.isEmpty(password.getText().toString()) && !TextUtils.isEmpty(confirm_password.getText().toString())) {
            if (!confirm_password.getText().toString().equals(password.getText().toString())) {
                confirm_password.setError(getResources().getString(R.string.error_passwords_dont_match));
                result = false;
            } else {
                confirm_password.setError(null);
            }
        }

        return result;
    }

    private void showSuccessDialog() {
        final MibevelDialog dialog = new MibevelDialog(this, MibevelDialog.Type.SUCCESS);
        dialog.setTitle(R.string.password_change_successfully);
        // Confirming the dialog also finishes the activity, so the user leaves the screen only
        // after seeing the success message.
        dialog.setOnOkClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });

        dialog.show();
    }

    private void sendPin() {
        showLoadingDialog();
        LoginBody body = new LoginBody();
        // The email comes from the stored client, so this screen assumes a client is saved.
        body.setEmail(ClientUtil.getClient(this).getEmail());

        ClientService.getInstance(this).sendPin(body, new ClientCallback.StringReturn() {
            @Override public void returnSuccess(@NotNull String message) {
                dismissLoadingDialog();
                if(resendPin) {
                    resendPin = false;
                    Toast.makeText(ChangePasswordActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override public void returnError(@NotNull MibevelError error) {
                dismissLoadingDialog();
                Toast.makeText(ChangePasswordActivity.this, MibevelErrorMessage.getMessage(ChangePasswordActivity.this, error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private boolean performChangePasswordClick() {
        if (checkFields()) {
            showLoadingDialog(this);

            LoginBody body = new LoginBody();
            body.setEmail(ClientUtil.getClient(this).getEmail());
            body.setPin(code.getText().toString());
            body.setPassword(password.getText().toString());

            ClientService.getInstance(this).forgetPassword(body, new ClientCallback.ClientReturn() {
                @Override public void returnSuccess(@NotNull ClientData client) {
                    dismissLoadingDialog();
                    // The client returned by the server replaces the stored one before the dialog
                    // is shown.
                    ClientUtil.saveClient(ChangePasswordActivity.this, client);

                    showSuccessDialog();
                }

                @Override public void returnError(@NotNull MibevelError error) {
                    dismissLoadingDialog();
                    Toast.makeText(ChangePasswordActivity.this, MibevelErrorMessage.getMessage(ChangePasswordActivity.this, error), Toast.LENGTH_SHORT).show();
                }
            });

            // True means the request was sent, not that the password changed; the result arrives
            // later in the callback.
            return true;
        }

        return false;
    }
}
