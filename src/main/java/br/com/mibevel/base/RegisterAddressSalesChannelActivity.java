package br.com.mibevel.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import br.com.mibevel.base.apis.ExternalApis;
import br.com.mibevel.base.utils.Methods;
import br.com.mibevel.base.utils.MibevelErrorMessage;
import br.com.mibevel.base.utils.ToolbarActivityHelper;
import br.com.mibevel.clientpresenter.ClientCallback;
import br.com.mibevel.clientpresenter.ClientService;
import br.com.mibevel.provider.model.AddRegisterClientSalesChannel;
import br.com.mibevel.provider.model.ClientAddress;
import br.com.mibevel.provider.model.ClientData;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.utils.ui.helper.Mask;

import com.google.gson.Gson;

import org.jetbrains.annotations.NotNull;

/**
 * The company's address, the second step of the corporate registration for a sales channel. A full
 * postal code fills the address from the server. The company (from the first step) and the address
 * are sent together; on success the screen returns RESULT_OK.
 */
public class RegisterAddressSalesChannelActivity extends ToolbarActivityHelper {

    private ClientData company;
    private EditText postalCode, street, number, complement, neighborhood, city, state;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_edit);
        setTitle(R.string.title_activity_register_address_sales_channel);
        setDisplayHomeAsUpEnabled(true);

        company = new Gson().fromJson(getIntent().getStringExtra(RegisterCompanyInformationSalesChannelActivity.EXTRA_REGISTER_COMPANY), ClientData.class);
        if (company == null) {
            Toast.makeText(this, R.string.error_message_unexpected, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        postalCode = (EditText) findViewById(R.id.postal_code);
        street = (EditText) findViewById(R.id.street_name);
        number = (EditText) findViewById(R.id.street_number);
        complement = (EditText) findViewById(R.id.complement);
        neighborhood = (EditText) findViewById(R.id.neighborhood);
        city = (EditText) findViewById(R.id.city);
        state = (EditText) findViewById(R.id.state);

        // The state is typed: the state list of the profile form is not offered here.
        findViewById(R.id.container_spinner_state).setVisibility(View.GONE);
        findViewById(R.id.state_container).setVisibility(View.VISIBLE);

        postalCode.addTextChangedListener(Mask.create(getString(R.string.mask_zip_code), postalCode, new Mask.Callback() {
            @Override
            public void onTextReachMaxSize() {
                getAddressFromCep();
            }
        }));

        findViewById(R.id.save_changes_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        ExternalApis.getInstance().initialize(this);
        ExternalApis.getInstance().sendScreen(this, getString(R.string.screen_name_sales_channel_create_company_address));
    }

    @Override
    protected void onPause() {
        ExternalApis.getInstance().dispose(this);
        super.onPause();
    }

    private void getAddressFromCep() {
        Methods.hideKeyboard(this, postalCode);
        showLoadingDialog();
        ClientAddress address = new ClientAddress();
        address.setPostalCode(postalCode.getText().toString());

        ClientService.getInstance(this).getAddressFromCep(address, new ClientCallback.ClientAddressReturn() {
            @Override
            public void returnSuccess(@NotNull ClientAddress details) {
                dismissLoadingDialog();
                // An empty state means the postal code is unknown.
                if (TextUtils.isEmpty(details.getState())) {
                    Toast.makeText(RegisterAddressSalesChannelActivity.this, R.string.status_address_not_found, Toast.LENGTH_SHORT).show();
                    return;
                }
                street.setText(details.getStreet());
                neighborhood.setText(details.getNeighborhood());
                city.setText(details.getCity());
                state.setText(details.getState());
                number.requestFocus();
            }

            @Override
            public void returnError(@NotNull MibevelError error) {
                dismissLoadingDialog();
                Toast.makeText(RegisterAddressSalesChannelActivity.this, MibevelErrorMessage.getMessage(RegisterAddressSalesChannelActivity.this, error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Every required field is checked, so all errors show at once. Complement is optional.
     */
    private boolean validateAddress() {
        boolean ok = required(postalCode, R.string.error_zip_code_not_informed);
        ok &= required(street, R.string.error_street_not_informed);
        ok &= required(number, R.string.error_number_not_informed);
        ok &= required(neighborhood, R.string.error_neighborhood_not_informed);
        ok &= required(city, R.string.error_city_not_informed);
        ok &= required(state, R.string.error_state_not_informed);
        return ok;
    }

    private boolean required(EditText field, int error) {
        if (TextUtils.isEmpty(field.getText().toString().trim())) {
            field.setError(getString(error));
            return false;
        }
        field.setError(null);
        return true;
    }

    private void register() {
        if (!validateAddress()) {
            return;
        }

        ClientAddress address = new ClientAddress();
        address.setPostalCode(postalCode.getText().toString());
        address.setStreet(street.getText().toString());
        address.setNumber(number.getText().toString());
        address.setComplement(complement.getText().toString());
        address.setNeighborhood(neighborhood.getText().toString());
        address.setCity(city.getText().toString());
        address.setState(state.getText().toString());

        AddRegisterClientSalesChannel body = new AddRegisterClientSalesChannel();
        body.setClient(company);
        body.setAddress(address);

        showLoadingDialog();
        ClientService.getInstance(this).registerClientSalesChannel(body, new ClientCallback.RegisterClientSalesChannelReturn() {
            @Override
            public void returnSuccess(@NotNull String message) {
                dismissLoadingDialog();
                Toast.makeText(RegisterAddressSalesChannelActivity.this, TextUtils.isEmpty(message) ? getString(R.string.message_company_registered) : message, Toast.LENGTH_LONG).show();
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void returnError(@NotNull MibevelError error) {
                dismissLoadingDialog();
                Toast.makeText(RegisterAddressSalesChannelActivity.this, MibevelErrorMessage.getMessage(RegisterAddressSalesChannelActivity.this, error), Toast.LENGTH_LONG).show();
            }
        });
    }
}
