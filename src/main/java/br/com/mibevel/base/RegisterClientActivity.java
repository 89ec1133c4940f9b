/*
 * Shows a client sign-up form, checks its fields on the device and, when they pass, sends a
 * RegisterClientBody through ClientService. onCreate sets up the input masks, the phone length
 * limit, the gender colouring and the save button, whose click runs registerNewClient. That method
 * reads the fields, runs validateClientPersonalData, builds the body and hands it to ClientService
 * with registerNewClientReturn as the callback. On success the callback reports to ExternalApis
 * and opens ConfirmClientActivity for a result, and onActivityResult passes an OK result back to
 * this screen's caller. The hasDocument configuration flag is read in onCreate, registerNewClient
 * and validation, and decides whether the document field is shown, checked and sent.
 */
package br.com.mibevel.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Toast;

import br.com.mibevel.base.apis.ExternalApis;
import br.com.mibevel.base.utils.Methods;
import br.com.mibevel.base.utils.MibevelErrorMessage;
import br.com.mibevel.base.utils.PhoneNumberTextWatcher;
import br.com.mibevel.base.utils.ToolbarActivityHelper;
import br.com.mibevel.clientpresenter.ClientCallback;
import br.com.mibevel.clientpresenter.ClientService;
import br.com.mibevel.provider.enumeration.ConfigurationEnum;
import br.com.mibevel.provider.model.ClientData;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.model.RegisterClientBody;
import br.com.mibevel.service.singleton.StoreConfig;
import br.com.mibevel.service.singleton.StoreTheme;
import br.com.mibevel.utils.ui.helper.DateFieldHelper;
import br.com.mibevel.utils.ui.helper.Mask;

import com.google.gson.Gson;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class RegisterClientActivity extends ToolbarActivityHelper {

    private static final String LOG_TAG = "RegisterClientActivity";
    boolean externalBind = false;
    protected EditText name, surName, email, birthdate, document, phone;
    public RadioGroup genderGroup;
    protected ScrollView scrollView;
    public Button saveChanges;
    public LinearLayout nameSurnameContainer, fullNameContainer;
    private int genderSelection = -1;
    /**
     * Both branches dismiss the loading dialog that registerNewClient shows just before the
     * request, so the form is usable again whether the call succeeds or fails.
     */
    ClientCallback.ClientReturn registerNewClientReturn = new ClientCallback.ClientReturn() {
        @Override
        public void returnSuccess(@NonNull ClientData clientData) {
            dismissLoadingDialog();
            ExternalApis.getInstance().sendRegisterSuccess(clientData);
            startConfirmClientActivity(clientData);
        }

        @Override
        public void returnError(@NonNull MibevelError mibevelError) {
            dismissLoadingDialog();
            // The failure is shown as a short toast with text from MibevelErrorMessage, and the
            // form stays open for another try.
            Toast.makeText(RegisterClientActivity.this, MibevelErrorMessage.getMessage(RegisterClientActivity.this, mibevelError), Toast.LENGTH_SHORT).show();
        }
    };


    @Override
    protected void attachBaseContext(Context newBase) {
        // Calligraphy needs the base context wrapped this way so its font settings reach the views
        // this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_register_client);
        setTitle(R.string.title_activity_register_client);
        setDisplayHomeAsUpEnabled(true);

        //Assigning Component to variables
        this.scrollView = (ScrollView) findViewById(R.id.register_client_scrollview);
        this.name = (EditText) findViewById(R.id.name); //Name
        this.surName = (EditText) findViewById(R.id.surname); //Sur Name(Last Name)
        this.email = (EditText) findViewById(R.id.email); //Email
        this.birthdate = (EditText) findViewById(R.id.birthdate); //Birth Date
        this.document = (EditText) findViewById(R.id.document); //Document
        this.genderGroup = (RadioGroup) findViewById(R.id.gender); //Gender Group
        this.phone = (EditText) findViewById(R.id.phone); //Phone
        nameSurnameContainer = (LinearLayout) findViewById(R.id.name_surname_container); //Container for first and last names
        // Colours the buttons once for their starting state, because the listener below only fires
        // when the checked button changes.
        this.colorRadioButton();

        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                colorRadioButton();
            }
        });

        //Only Enabled if the option is allowed in the configuration file
        if (getResources().getBoolean(R.bool.MIBEVEL_ENABLE_REGISTER_CLIENT_GENDER_OTHER)) {
            // The extra gender option is shown only when this boolean resource is true; otherwise
            // it keeps whatever visibility the layout gives it.
            genderGroup.findViewById(R.id.other_radio_button).setVisibility(View.VISIBLE);
        }

        if (!StoreConfig.getInstance(this).getConfigurationBoolean(ConfigurationEnum.hasDocument)) {
            ((TextInputLayout) document.getParent().getParent()).setVisibility(View.GONE);
            document.setVisibility(View.GONE);
            // With the document field hidden, the keyboard's next action goes from surname
            // straight to email.
            surName.setNextFocusDownId(R.id.email);
        } else {
            document.setVisibility(View.VISIBLE);
            TextWatcher documentMaskTextWatcher = Mask.create(getResources().getString(R.string.mask_document), document);
            this.document.addTextChangedListener(documentMaskTextWatcher);
        }

        TextWatcher birthdateMaskTextWatcher = Mask.create(getResources().getString(R.string.mask_birthdate), this.birthdate);
        this.birthdate.addTextChangedListener(birthdateMaskTextWatcher);

        String region = Methods.getRegion(this);
        this.phone.addTextChangedListener(new PhoneNumberTextWatcher(this, region) {
            @Override
            public void afterTextChanged(Editable s) {
                // Outside the BR region the phone text goes to the base watcher unchanged.
                if (!Methods.getRegion(RegisterClientActivity.this).equalsIgnoreCase("BR")) {
                    super.afterTextChanged(s);
                    return;
                }
                // For BR, text starting with "+" is cut to 17 characters and other text to 13,
                // before the base watcher formats it; for example, 15 typed characters without "+"
                // are cut to the first 13.
                if (s.length() != 0 && s.toString().substring(0, 1).equalsIgnoreCase("+") && s.length() > 17)
                    s.delete(17, s.length());
                if (s.length() != 0 && !s.toString().substring(0, 1).equalsIgnoreCase("+") && s.length() > 13)
                    s.delete(13, s.length());
                super.afterTextChanged(s);
            }
        });

        saveChanges = (Button) findViewById(R.id.save_changes_button);
        saveChanges.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerNewClient();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        //initialize External Apis
        ExternalApis.getInstance().initialize(this);
        ExternalApis.getInstance().sendScreen(this, getString(R.string.screen_name_register_client));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The email field only supplies a view for closing the soft keyboard as the screen leaves
        // the foreground.
        Methods.hideKeyboard(this, this.email);
        // Pairs with the initialize call in onResume, so the external APIs are active only while
        // this screen is in front.
        ExternalApis.getInstance().dispose(this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // RESPONSE_CONFIRM_CLIENT is the request code used by startConfirmClientActivity. On success, the
            // confirmation result is handed back to this screen's caller and this screen closes.
            // Any other result leaves the form open.
            case LoginActivity.RESPONSE_CONFIRM_CLIENT: {
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK, data);
                    finish();
                }
                break;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {
            //Back button on Header
            case android.R.id.home: {
                finish();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Every RadioButton child is recoloured on each call: the checked one gets the store theme
     * colour and the others get selector_color_unchecked. Children that are not RadioButtons are
     * skipped.
     */
    private void colorRadioButton() {
        for (int i = 0; i < genderGroup.getChildCount(); i++) {
            if (genderGroup.getChildAt(i) instanceof RadioButton) {
                RadioButton radioButton = (RadioButton) genderGroup.getChildAt(i);
                int color_radio_default = getResources().getColor(R.color.selector_color_unchecked);
                if (radioButton.isChecked()) {
                    color_radio_default = StoreTheme.getInstance(this).getMibevelTheme().getMibevelColor().getFormattedColor();
                }

                radioButton.setTextColor(color_radio_default);

            }
        }
    }


    private void registerNewClient() {
        String name = this.name.getText().toString();
        String surName = this.surName.getText().toString();
        String email = this.email.getText().toString();
        // The value sent for gender is the tag of the checked radio button, not its visible label.
        String gender = ((RadioButton) findViewById(genderGroup.getCheckedRadioButtonId())).getTag().toString();
        // When the document feature is off, an empty string is passed so validation gets a value;
        // validation skips the document checks in that case anyway.
        String documentValue = null;
        if (StoreConfig.getInstance(this).getConfigurationBoolean(ConfigurationEnum.hasDocument)) {
            documentValue = this.document.getText().toString();
        } else {
            documentValue = "";
        }
        String phone = this.phone.getText().toString();
        String birthdate = this.birthdate.getText().toString();


        if (this.validateClientPersonalData(name, surName, email, documentValue, phone, birthdate)) {
            Methods.hideKeyboard(this, document);
            // The dialog opens only after validation passes; registerNewClientReturn closes it on
            // both success and error.
            showLoadingDialog();

            RegisterClientBody registerClientBody = new RegisterClientBody();
            registerClientBody.setFirstName(name);
            registerClientBody.setLastName(surName);
            // The phone is sent without its mask characters, unlike the validation input, which
            // keeps them.
            registerClientBody.setPhone(Mask.unmask(phone));
            registerClientBody.setGender(gender);
            registerClientBody.setEmail(email);
            if (!TextUtils.isEmpty(birthdate)) {
                // Turns "a/b/c" into "c-b-a", for example "25/12/1990" into "1990-12-25".
                // Validation has already required the text to be as long as the mask, so three
                // parts are expected.
                String arrayDate[] = birthdate.split("/");
                registerClientBody.setBirthDate(String.format("%s-%s-%s", arrayDate[2], arrayDate[1], arrayDate[0]));
            }

            if (StoreConfig.getInstance(this).getConfigurationBoolean(ConfigurationEnum.hasDocument)) {
                registerClientBody.setDocument(Mask.unmask(documentValue));
            }

            // The request runs asynchronously; its outcome arrives only through
            // registerNewClientReturn.
            ClientService.getInstance(this).registerNewClient(registerClientBody, registerNewClientReturn);
        }
    }


    /**
     * Runs every check even after one fails, so all field errors show at once, and returns true
     * only when none failed. Each field's error is either set or cleared here, so errors from an
     * earlier attempt do not stay on fixed fields.
     */
    protected boolean validateClientPersonalData(String name, String surname, String email, String document, String phone, String birthdate) {
        boolean ok = true;

        if (TextUtils.isEmpty(birthdate)) {
            this.birthdate.setError(getResources().getString(R.string.error_birthdate_not_informed));
            ok = false;
        } else if (getResources().getString(R.string.mask_birthdate).length() != birthdate.length()) {
            this.birthdate.setError(getResources().getString(R.string.error_birthdate_format_wrong));
            ok = false;
        } else if (!DateFieldHelper.isValidBirthDate(birthdate)) {
            this.birthdate.setError(getResources().getString(R.string.error_birthdate_in_future));
            ok = false;
        } else {
            this.birthdate.setError(null);
        }

        if (TextUtils.isEmpty(name)) {
            this.name.setError(getResources().getString(R.string.error_name_not_informed));
            ok = false;
        } else {
            this.name.setError(null);
        }

        if (TextUtils.isEmpty(surname)) {
            this.surName.setError(getResources().getString(R.string.error_lastname_not_informed));
            ok = false;
        } else {
            this.surName.setError(null);
        }


        if (TextUtils.isEmpty(email)) {
            this.email.setError(getResources().getString(R.string.error_email_not_informed));
            ok = false;
        } else {
            this.email.setError(null);
        }

        if (StoreConfig.getInstance(this).getConfigurationBoolean(ConfigurationEnum.hasDocument)) {
            if (TextUtils.isEmpty(document)) {
                this.document.setError(getResources().getString(R.string.error_document_not_informed));
                ok = false;
            } else {
                this.document.setError(null);
            }

            // This check runs whether or not the emptiness check above passed, so its result
            // decides the error finally left on the document field.
            if (!Methods.isCPF(document)) {
                this.document.setError(getResources().getString(R.string.error_invalid_document));
                ok = false;
            } else {
                this.document.setError(null);
            }
        }

        if (TextUtils.isEmpty(phone)) {
            this.phone.setError(getResources().getString(R.string.error_phone_not_informed));
            ok = false;
        } else {
            // Counts characters after unmasking: 10 or more pass, 8 or 9 get
            // error_phone_without_ddd, and fewer get the not-informed message; for example, 9
            // unmasked characters fail for the missing area code.
            if (Mask.unmask(phone).length() >= 10) {
                this.phone.setError(null);
            } else if (Mask.unmask(phone).length() >= 8) {
                this.phone.setError(getString(R.string.error_phone_without_ddd));
                ok = false;
            } else {
                this.phone.setError(getString(R.string.error_phone_not_informed));
                ok = false;
            }
        }

        // An empty email also fails this pattern, so its format error replaces the not-informed
        // message set above.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            this.email.setError(getResources().getString(R.string.error_invalid_email_format));
            ok = false;
        } else {
            this.email.setError(null);
        }

        return ok;
    }


    /**
     * The client data is passed to ConfirmClientActivity as a Gson JSON string under "clientData",
     * and the request code is the one onActivityResult waits for.
     */
    private void startConfirmClientActivity(ClientData clientData) {
        Intent confirmClientIntent = new Intent(getApplicationContext(), ConfirmClientActivity.class);
        Gson gson = new Gson();
        confirmClientIntent.putExtra("clientData", gson.toJson(clientData));
        startActivityForResult(confirmClientIntent, LoginActivity.RESPONSE_CONFIRM_CLIENT);
    }

}
