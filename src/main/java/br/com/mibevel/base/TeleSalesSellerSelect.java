/*
 * Builds its form in code, with no layout resource: a single-line text field and a button inside a
 * padded vertical column. The button runs selectSeller, which trims the input and rejects a blank
 * code with an error on the field. It then reads the stored credentials JSON from the shared
 * preferences, sets the code on it, writes the JSON back and hands the same object to
 * MibevelServiceConfig. Only after both of those does it redirect to the home module. The stored
 * preferences and the live service configuration each hold the credentials, so both are updated
 * before the redirect.
 */
package br.com.mibevel.base;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import br.com.mibevel.controller.enumeration.ModuleName;
import br.com.mibevel.provider.model.TeleSalesCredentials;
import br.com.mibevel.redirect.RedirectController;
import br.com.mibevel.service.singleton.MibevelConfig;
import br.com.mibevel.service.singleton.MibevelServiceConfig;
import br.com.mibevel.utils.ui.MibevelBaseActivity;

import com.google.gson.Gson;

/**
 * After the telesales login: the operator gives the code of the seller the sales are credited to.
 * The code completes the stored credentials (it is sent as mibevel-utm-source) and the home opens.
 */
public class TeleSalesSellerSelect extends MibevelBaseActivity {
    private EditText sellerCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Vendedor");

        // 16 dp is converted to pixels for the current screen density, for example 32 px at
        // density 2.0, and the result is used as the padding on all four sides.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);

        sellerCode = new EditText(this);
        sellerCode.setHint("Código do vendedor");
        sellerCode.setInputType(InputType.TYPE_CLASS_TEXT);
        sellerCode.setSingleLine(true);
        content.addView(sellerCode, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Button confirm = new Button(this);
        confirm.setText("Continuar");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSeller();
            }
        });
        content.addView(confirm, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(content);
    }

    private void selectSeller() {
        // Because the text is trimmed, a code made only of spaces counts as empty and keeps the
        // operator on this screen with the error shown on the field.
        String utm = sellerCode.getText().toString().trim();
        if (TextUtils.isEmpty(utm)) {
            sellerCode.setError("Informe o código do vendedor");
            return;
        }

        SharedPreferences preferences = MibevelConfig.getInstance().getSharedPreferences(this);
        Gson gson = new Gson();

        // When Gson returns null for the stored text, the check below sends the operator back to
        // the login instead of failing on a missing object.
        TeleSalesCredentials credentials = gson.fromJson(preferences.getString(TeleSalesCredentials.KEY_TELESALES_CREDENTIALS, ""), TeleSalesCredentials.class);
        if (credentials == null) {
            // The login was lost: it has to be done again.
            startActivity(new Intent(this, TeleSalesLogin.class));
            finish();
            return;
        }

        credentials.setUtm(utm);
        // apply() writes to disk in the background, but the in-memory preferences hold the new
        // JSON at once, so later reads in this process see the seller code.
        preferences.edit().putString(TeleSalesCredentials.KEY_TELESALES_CREDENTIALS, gson.toJson(credentials)).apply();
        // The same object goes to the service configuration, so the live settings match what was
        // just saved without rereading preferences.
        MibevelServiceConfig.setTeleSalesCredentials(credentials);

        RedirectController.redirect(this, ModuleName.HOME, null);
        // Finishing removes this form, so pressing back from home does not return to it.
        finish();
    }
}
