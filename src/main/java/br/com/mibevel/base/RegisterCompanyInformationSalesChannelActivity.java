/*
 * Runs the first step of company sign-up: it collects company name, email, CNPJ, state
 * registration and phone, and checks only that none is empty. When the check passes, the values
 * are packed into a new ClientData, sent as JSON to RegisterAddressSalesChannelActivity, and that
 * activity is started for a result. An OK result from that step is passed on to this screen's
 * caller and this screen closes, while any other result leaves the form open. The toolbar is
 * coloured from the store theme in onCreate and again whenever the window regains focus.
 */
package br.com.mibevel.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import br.com.mibevel.base.apis.ExternalApis;
import br.com.mibevel.base.cart.CartManager;
import br.com.mibevel.base.utils.ClientUtil;
import br.com.mibevel.provider.model.ClientData;
import br.com.mibevel.service.singleton.StoreTheme;
import br.com.mibevel.utils.ui.ToolbarColorizeHelper;
import br.com.mibevel.utils.ui.helper.Mask;

import com.google.gson.Gson;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class RegisterCompanyInformationSalesChannelActivity extends AppCompatActivity {


    /**
     * Extra key under which this step's company data is passed as JSON to the address step.
     */
    public static final String EXTRA_REGISTER_COMPANY = "company_information";
    /**
     * Request code for the address step; onActivityResult handles only this code itself.
     */
    private static final int REQUEST_NEXT_STEP = 32;

    ClientData clientData;
    public EditText company_name, email, cnpj, state_inscription, phone;
    /**
     * Holds this activity so the click listener can start the next step from it.
     */
    private Activity activity;
    public Button saveChanges;
    CartManager cartManager;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_company_information_sales_channel);

        activity = this;

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        ToolbarColorizeHelper.colorizeToolbar(
                toolbar,
                StoreTheme.getInstance(this).getMibevelTheme().getNavigationBarItensColor().getFormattedColor(),
                this);
        setSupportActionBar(toolbar);
        // The title is a fixed literal, not a string resource.
        setTitle("Cadastro");

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        clientData = ClientUtil.getClient(this);
        cartManager = new CartManager(this);


        company_name = (EditText) findViewById(R.id.company_name);
        email = (EditText) findViewById(R.id.email);
        cnpj = (EditText) findViewById(R.id.cnpj);
        state_inscription = (EditText) findViewById(R.id.state_inscription);
        phone = (EditText) findViewById(R.id.phone_number);

        // Both masks format the text as it is typed, and that formatted text is what later goes
        // into ClientData.
        TextWatcher cnpjMaskTextWatcher = Mask.create(getResources().getString(R.string.mask_cnpj), cnpj);
        cnpj.addTextChangedListener(cnpjMaskTextWatcher);

        TextWatcher phoneMaskTextWatcher = Mask.create(getResources().getString(R.string.mask_phone), phone);
        phone.addTextChangedListener(phoneMaskTextWatcher);

        saveChanges = (Button) findViewById(R.id.btn_next);
        saveChanges.setBackgroundColor(StoreTheme.getInstance(this).getMibevelTheme().getButtonPrimaryColor().getFormattedColor());

        saveChanges.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only emptiness is checked, so a malformed CNPJ, email or phone still moves on to
                // the next step.
                if (validateForm()) {

                    // A new local ClientData is used here instead of the clientData field, so only
                    // these five form values reach the address step.
                    ClientData clientData = new ClientData();
                    clientData.setCorporateName(company_name.getText().toString());
                    clientData.setEmail(email.getText().toString());
                    // CNPJ and phone are stored exactly as shown, mask characters included,
                    // because nothing here unmasks them.
                    clientData.setCNPJ(cnpj.getText().toString());
                    clientData.setStateInscription(state_inscription.getText().toString());
                    clientData.setPhone(phone.getText().toString());

                    Gson gson = new Gson();
                    String clientJsonData = gson.toJson(clientData);

                    Intent nextStepActivity = new Intent(RegisterCompanyInformationSalesChannelActivity.this, RegisterAddressSalesChannelActivity.class);
                    nextStepActivity.putExtra(EXTRA_REGISTER_COMPANY, clientJsonData);
                    activity.startActivityForResult(nextStepActivity, REQUEST_NEXT_STEP);
                }
            }
        });

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {
            case android.R.id.home: {
                finish();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();

        //initialize External Apis
        ExternalApis.getInstance().initialize(this);
        ExternalApis.getInstance().sendScreen(this, getString(R.string.screen_name_sales_channel_create_company_info));
    }

    @Override
    protected void onPause() {
        super.onPause();
        ExternalApis.getInstance().dispose(this);

    }


    /**
     * Looks the five fields up again, checks each one for empty text and sets or clears its error,
     * so every missing field is flagged in a single pass. The result is true only when all five
     * have text.
     */
    private boolean validateForm() {
        boolean ok = true;

        company_name = (EditText) findViewById(R.id.company_name);
        email = (EditText) findViewById(R.id.email);
        cnpj = (EditText) findViewById(R.id.cnpj);
        state_inscription = (EditText) findViewById(R.id.state_inscription);
        phone = (EditText) findViewById(R.id.phone_number);

        String company_name = this.company_name.getText().toString();
        String email = this.email.getText().toString();
        String cnpj = this.cnpj.getText().toString();
        String state_inscription = this.state_inscription.getText().toString();
        String phone = this.phone.getText().toString();

        if (TextUtils.isEmpty(company_name)) {
            this.company_name.setError("Por favor, informe o nome");
            ok = false;
        } else {
            this.company_name.setError(null);
        }

        if (TextUtils.isEmpty(email)) {
            this.email.setError(getString(R.string.error_email_not_informed));
            ok = false;
        } else {
            this.email.setError(null);
        }


        if (TextUtils.isEmpty(cnpj)) {
            this.cnpj.setError("Por favor, informe o CNPJ");
            ok = false;
        } else {
            this.cnpj.setError(null);
        }


        if (TextUtils.isEmpty(state_inscription)) {
            this.state_inscription.setError("Por favor, informe a Inscrição Estadual");
            ok = false;
        } else {
            this.state_inscription.setError(null);
        }


        if (TextUtils.isEmpty(phone)) {
            this.phone.setError(getString(R.string.error_phone_not_informed));
            ok = false;
        } else {
            this.phone.setError(null);
        }

        return ok;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An OK result from the address step sets OK with no data and closes this screen, so its
        // caller sees the whole sign-up as done. Request codes other than REQUEST_NEXT_STEP are
        // passed to the superclass.
        switch (requestCode) {

            case REQUEST_NEXT_STEP:
                if (resultCode == Activity.RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Colours the toolbar again each time the window gains focus, repeating the call made in
        // onCreate.
        if (hasFocus) {
            ToolbarColorizeHelper.colorizeToolbar(toolbar,
                    StoreTheme.getInstance(this).getMibevelTheme().getNavigationBarItensColor().getFormattedColor(),
                    this);
        }

        super.onWindowFocusChanged(hasFocus);

    }
}
