/*
 * Confirms that an external login (Facebook or Google, chosen by the intent's type extra) belongs
 * to a client by checking a verification code entered for that client's email. onCreate reads the
 * client as JSON from the intent and closes at once if it is missing or does not parse. It then
 * themes the screen and wires the confirm button, the resend button and the keyboard's done
 * action. Confirming sends the email and code to the client service, and on success hands the
 * validated client back as JSON under KEY_CLIENT with RESULT_OK. Resending asks the service to
 * send the code again for the same email.
 */
package br.com.mibevel.base;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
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
import br.com.mibevel.service.singleton.StoreTheme;
import br.com.mibevel.utils.ui.dialog.MibevelDialog;

import com.google.gson.Gson;

import org.jetbrains.annotations.NotNull;

public class BindExternalUserActivity extends ToolbarActivityHelper {

    public static final String KEY_CLIENT = "client";
    public static final String KEY_TYPE   = "type";

    /**
     * The type extra picks the icon and title; when it is absent TYPE_GOOGLE is assumed, and any
     * other value leaves the layout's own icon and the title unchanged.
     */
    public static final int TYPE_FACEBOOK = 1;
    public static final int TYPE_GOOGLE   = 0;
    private             ClientData client;
    private             MibevelEditText pin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_external_user);

        setDisplayHomeAsUpEnabled(true);

        if (getIntent() == null || !getIntent().hasExtra(KEY_CLIENT)) {
            Toast.makeText(this, R.string.error_message_unexpected, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // A second guard follows because the extra can be present yet parse to null.
        client = new Gson().fromJson(getIntent().getStringExtra(KEY_CLIENT), ClientData.class);

        if (client == null) {
            Toast.makeText(this, R.string.error_message_unexpected, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        switch (getIntent().getIntExtra(KEY_TYPE, TYPE_GOOGLE)) {
            case TYPE_FACEBOOK:
                ((ImageView) findViewById(R.id.bind_external_user_type)).setImageResource(R.drawable.facebook_icon);
                setTitle(R.string.title_activity_bind_external);
                break;

            case TYPE_GOOGLE:
                ((ImageView) findViewById(R.id.bind_external_user_type)).setImageResource(R.drawable.google_icon);
                setTitle(R.string.label_login_with_google_account);
                break;
        }

        findViewById(R.id.bind_external_user_resend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reSendPin();
            }
        });
        findViewById(R.id.bind_external_user_go).setBackgroundColor(
                StoreTheme.getInstance(this).getMibevelTheme().getButtonPrimaryColor().getFormattedColor());
        findViewById(R.id.bind_external_user_go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validatePin();
            }
        });

        pin = (MibevelEditText) findViewById(R.id.bind_external_user_code);
        pin.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    validatePin();
                }
                // Returning false lets the keyboard also carry out its default handling of the
                // done action.
                return false;
            }
        });

        ImageView profile = (ImageView) findViewById(R.id.bind_external_user_profile);
        // mutate() gives this drawable its own state, so the tint does not spread to other uses of
        // the same icon resource.
        Drawable profileColor = getResources().getDrawable(R.drawable.user_icon).mutate();
        profileColor.setColorFilter(StoreTheme.getInstance(this).getMibevelTheme().getButtonPrimaryColor().getFormattedColor(), PorterDuff.Mode.SRC_IN);
        profile.setImageDrawable(profileColor);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ExternalApis.getInstance().initialize(this);
        ExternalApis.getInstance().sendScreen(this, getString(R.string.screen_name_bind_external));
    }

    @Override
    protected void onPause() {
        ExternalApis.getInstance().dispose(this);
        super.onPause();
    }

    private void validatePin() {
        // An empty code is rejected locally without a service call; any non-empty text is sent as
        // typed.
        if (pin.getText().toString().isEmpty()) {
            pin.setError(getString(R.string.error_invalid_verification_code));
        } else {
            pin.setError(null);

            showLoadingDialog();
            LoginBody loginBody = new LoginBody();
            loginBody.setEmail(client.getEmail());
            loginBody.setPin(pin.getText().toString());

            ClientService.getInstance(this)
                    .validateClient(loginBody, new ClientCallback.ClientReturn() {
                        @Override
                        public void returnSuccess(@NotNull ClientData clientData) {
                            Methods.hideKeyboard(BindExternalUserActivity.this, pin);
                            dismissLoadingDialog();

                            Intent intent = new Intent();
                            // The caller receives the client returned by the service, not the one
                            // passed in through the intent.
                            intent.putExtra(KEY_CLIENT, new Gson().toJson(clientData));

                            setResult(RESULT_OK, intent);
                            finish();
                        }

                        @Override
                        public void returnError(@NotNull MibevelError error) {
                            dismissLoadingDialog();

                            // Negative codes are turned into text by the shared message helper.
                            // HTTP 400 shows the server's message in a dialog, or a generic toast
                            // when there is no message. Any other error only dismisses the loading
                            // dialog.
                            if (error.getCode() < 0) {
                                Toast.makeText(BindExternalUserActivity.this, MibevelErrorMessage.getMessage(
                                        BindExternalUserActivity.this, error), Toast.LENGTH_LONG).show();
                            } else if (error.getHttpCode() == 400) {
                                if (TextUtils.isEmpty(error.getMessage())) {
                                    Toast.makeText(BindExternalUserActivity.this,
                                            R.string.message_generic_error_try_again, Toast.LENGTH_LONG).show();
                                } else {
                                    MibevelDialog mibevelDialog = new MibevelDialog(BindExternalUserActivity.this,
                                            MibevelDialog.Type.ERROR);
                                    mibevelDialog.setTitle(R.string.login_fail_title);
                                    mibevelDialog.setDescription(error.getMessage());
                                    mibevelDialog.setOkText(R.string.login_fail_positive_button);
                                    mibevelDialog.show();
                                }
                            }
                        }
                    });
        }

    }

    private void reSendPin() {
        showLoadingDialog();

        // Only the email is set here; no code is sent with a resend request.
        LoginBody loginBody = new LoginBody();
        loginBody.setEmail(client.getEmail());

        ClientService.getInstance(this).sendPin(loginBody, new ClientCallback.StringReturn() {
            @Override
            public void returnSuccess(@NotNull String message) {
                dismissLoadingDialog();

                // A null or empty success message is shown as an unexpected error instead of a
                // blank toast.
                if (message != null && !message.isEmpty()) {
                    Toast.makeText(BindExternalUserActivity.this, message, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(BindExternalUserActivity.this, R.string.error_message_unexpected,
                            Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void returnError(@NotNull MibevelError error) {
                dismissLoadingDialog();

                Toast.makeText(BindExternalUserActivity.this, MibevelErrorMessage.getMessage(BindExternalUserActivity
                        .this, error), Toast.LENGTH_LONG).show();
            }
        });
    }

}
