/*
 * Signs a telesales user in. Both text fields are checked for emptiness, then the entered username
 * and password are sent through CartService. A reply with a non-null cart saves the credentials as
 * JSON in the app preferences and opens seller selection. An error shows a toast and leaves the
 * form open for another try. A toggle switches the password field between masked and plain text,
 * and analytics is initialised in onResume and disposed in onPause.
 */
package br.com.mibevel.base;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import br.com.mibevel.base.apis.ExternalApis;
import br.com.mibevel.base.widget.MibevelEditText;
import br.com.mibevel.cartpresenter.CartCallback;
import br.com.mibevel.cartpresenter.CartService;
import br.com.mibevel.provider.model.Cart;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.model.TeleSalesCredentials;
import br.com.mibevel.service.singleton.MibevelConfig;
import br.com.mibevel.utils.ui.MibevelBaseActivity;

import com.google.gson.Gson;

public class TeleSalesLogin extends MibevelBaseActivity {
    private MibevelEditText username;
    private MibevelEditText password;
    private ImageButton btnShowPassword;
    private Button telesales_login_btn;
    /**
     * Written by checkLogin and read by the click handler right after; false when either field is
     * empty.
     */
    private boolean canSubmit;
    /**
     * True while the password is shown as plain text.
     */
    private boolean showPassword;
    Context context;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_telesales_login);
        context = this;

        username = (MibevelEditText) findViewById(R.id.username);
        password = (MibevelEditText) findViewById(R.id.password);
        telesales_login_btn = (Button) findViewById(R.id.telesales_login_btn);

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // Asks for the keyboard on the username field; the soft-input mode below keeps it visible
        // when the window gets focus.
        imm.showSoftInput(username, InputMethodManager.SHOW_IMPLICIT);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        btnShowPassword = (ImageButton) findViewById(R.id.show_password);

        btnShowPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPassword();
            }
        });


        telesales_login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Must run first because it sets canSubmit.
                checkLogin();

                if (!canSubmit) {
                    return;
                }

                showLoadingDialog();
                // The reply arrives in cartReturn, which dismisses the dialog on both paths.
                CartService.getInstance(TeleSalesLogin.this).loginTeleSales(username.getEditableText().toString(), password.getEditableText().toString(), cartReturn);

            }
        });

    }

    /**
     * Flips showPassword and sets the matching icon and transformation:
     * PasswordTransformationMethod masks the text and HideReturnsTransformationMethod shows it
     * plain.
     */
    private void showPassword() {
        if (this.showPassword) {
            this.showPassword = false;

            btnShowPassword.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_mostrar_senha_on, null));
            password.setTransformationMethod(PasswordTransformationMethod.getInstance());

        } else {
            this.showPassword = true;
            btnShowPassword.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_mostrar_senha_off, null));
            password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

        }
    }


    /**
     * Checks both fields without stopping at the first failure, so both errors can show at once; a
     * field that passes has its error cleared.
     */
    private void checkLogin() {
        canSubmit = true;

        if (TextUtils.isEmpty(username.getText().toString())) {
            username.setError(getResources().getString(R.string.error_email_not_informed));
            canSubmit = false;
        } else {
            username.setError(null);
        }

        if (TextUtils.isEmpty(password.getText().toString())) {
            password.setError(getResources().getString(R.string.error_password_login_not_informed));
            canSubmit = false;
        } else {
            password.setError(null);
        }
    }


    CartCallback.CartReturn cartReturn = new CartCallback.CartReturn() {
        @Override
        public void returnSuccess(Cart c) {
            dismissLoadingDialog();

            // A null cart leaves the user on this screen with no message.
            if (c != null) {
                TeleSalesCredentials credentials = new TeleSalesCredentials();

                Gson gson = new Gson();

                // The stored values are read from the fields when the reply arrives.
                credentials.setEmail(username.getEditableText().toString());
                credentials.setPassword(password.getEditableText().toString());

                String content = gson.toJson(credentials);

                // Saved as Gson JSON under TeleSalesCredentials.KEY_TELESALES_CREDENTIALS; apply
                // writes in the background.
                SharedPreferences.Editor prefsPrivateEditor = MibevelConfig.getInstance().getSharedPreferences(context).edit();
                prefsPrivateEditor.putString(TeleSalesCredentials.KEY_TELESALES_CREDENTIALS, content);
                prefsPrivateEditor.apply();
                Intent account = new Intent(TeleSalesLogin.this, TeleSalesSellerSelect.class);
                startActivity(account);
                // finish keeps the login form off the back stack once seller selection opens.
                finish();

            }


        }

        @Override
        public void returnError(MibevelError error) {
            dismissLoadingDialog();
            // Unlike a success, every error keeps this screen open so the user can retry.
            switch (error.getCode()) {

                case -2:
                    Toast.makeText(context, "Sem internet!", Toast.LENGTH_SHORT).show();
                    break;

                case -3:
                    Toast.makeText(context, getString(R.string.message_generic_error_try_again), Toast.LENGTH_SHORT).show();
                    break;

                case -1:
                    Toast.makeText(context, getString(R.string.error_message_unexpected), Toast.LENGTH_SHORT).show();
                    break;

                default:
                    Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
                    break;
            }

        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with dispose in onPause, so the helper is initialised again each time the screen
        // resumes.
        ExternalApis.getInstance().initialize(this);
        ExternalApis.getInstance().sendScreen(this, getString(R.string.screen_name_telesales_login));
    }

    @Override
    protected void onPause() {
        super.onPause();
        ExternalApis.getInstance().dispose(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's home button closes the screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
