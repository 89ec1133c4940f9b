/*
 * Lets a signed-in client add, edit or delete a postal address, either from the profile or during
 * checkout. onCreate wires the form and loads the state list from store configuration into a
 * spinner, or falls back to a free-text state field. It then prefills the form from a JSON address
 * passed in the intent. Typing a full postal code starts a lookup whose callback fills the other
 * fields, and canUpdateFreight keeps lookups from overlapping or firing while the form is being
 * prefilled. Saving validates the fields, builds a new ClientAddress from them and sends it to the
 * cart service in checkout mode or to the client service otherwise, and the activity finishes once
 * the call succeeds.
 */
package br.com.mibevel.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import br.com.mibevel.base.apis.ExternalApis;
import br.com.mibevel.base.cart.CartManager;
import br.com.mibevel.base.utils.ClientUtil;
import br.com.mibevel.base.utils.Methods;
import br.com.mibevel.cartpresenter.CartCallback;
import br.com.mibevel.cartpresenter.CartService;
import br.com.mibevel.clientpresenter.ClientCallback;
import br.com.mibevel.clientpresenter.ClientService;
import br.com.mibevel.provider.enumeration.ConfigurationEnum;
import br.com.mibevel.provider.model.Cart;
import br.com.mibevel.provider.model.ClientAddress;
import br.com.mibevel.provider.model.ClientData;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.utils.ServiceObserver;
import br.com.mibevel.service.singleton.StoreConfig;
import br.com.mibevel.utils.ui.MibevelBaseActivity;
import br.com.mibevel.utils.ui.dialog.MibevelDialog;
import br.com.mibevel.utils.ui.dialog.MibevelProgressDialog;
import br.com.mibevel.utils.ui.helper.KeyboardHelper;
import br.com.mibevel.utils.ui.helper.Mask;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class AddressClientActivity extends MibevelBaseActivity {

    public static final String         EXTRA_CLIENT_ADDRESS             = "ClientAddressExtra";
    public static final String         EXTRA_FROM_CHECKOUT              = "IsFromCheckout";
    public static final String         EXTRA_EDIT_ADDRESS               = "edit_address_cart";
    public static final String         EXTRA_ADD_ADDRESS                = "add_address_cart";
    private static final String        LOG_TAG                          = "AddressClientAdd";
    /**
     * Static, so it is shared by every instance; onCreate rereads it from configuration each time
     * before adjusting it, so the adjustment does not pile up.
     */
    private static int                 postalCodeLength;
    public        EditText             postalCode;
    public        EditText             street;
    public        EditText             number;
    public        EditText             complement;
    public        EditText             neighborhood;
    public        EditText             city;
    public        EditText             state;
    public        Button               saveChanges;
    /**
     * Set only when the intent carries both an address and the edit flag; it makes saving call
     * updateAddress instead of addAddress and enables the delete menu item.
     */
    Boolean isUpdate = false;
    ClientData clientData;
    /**
     * Maps each spinner label (a key of the stateCombo configuration) to the value sent as region
     * id; it stays empty when that configuration is absent, so reverse lookups through
     * getKeyFromValue then return null.
     */
    Map<String, String> StateCombo;
    CartManager         cartManager;
    ClientAddress       clientAddressExtra;
    ArrayAdapter<String> adapterSpinnerState;
    /**
     * Gate for the postal-code lookup. It is false until onCreate finishes, so text set while
     * prefilling the form does not start a lookup, and it is false again while a lookup is in
     * flight; both lookup callbacks set it back to true.
     */
    private boolean canUpdateFreight = false;
    private Spinner state_spinner;
    private boolean fromCheckout = false;
    private MibevelProgressDialog loadingDialog;
    /**
     * Used in checkout mode for both adding and editing: the cart returned by the server is stored
     * locally through CartManager before the screen closes.
     */
    CartCallback.CartReturn cartReturn = new CartCallback.CartReturn() {
        public void returnSuccess(@NonNull Cart cart) {
            cartManager.saveCart(cart);
            finish();
        }

        public void returnError(@NonNull MibevelError mibevelError) {
            dismissLoadingDialog();
            showError(mibevelError);
        }
    };
    /**
     * Used outside checkout; on success the activity just finishes and returns to the screen that
     * launched it, and on error the loading dialog is dismissed and the error shown.
     */
    ClientCallback.ClientAddressReturn clientReturn = new ClientCallback.ClientAddressReturn() {

        @Override
        public void returnSuccess(@NonNull ClientAddress clientAddress) {
            returnToProfileActivity();
        }

        @Override
        public void returnError(@NonNull MibevelError error) {
            dismissLoadingDialog();
            showError(error);
        }
    };
    /**
     * The success path hands the result to getAddressFromCepReturn, which also re-enables lookups;
     * the error path must re-enable them itself, or later postal-code edits would never start
     * another lookup.
     */
    ClientCallback.ClientAddressReturn getAddressFromCepReturn = new ClientCallback.ClientAddressReturn() {
        @Override
        public void returnSuccess(@NonNull ClientAddress address) {
            dismissLoadingDialog();
            getAddressFromCepReturn(address);
        }

        @Override
        public void returnError(@NonNull MibevelError error) {
            dismissLoadingDialog();
            showError(error);
            canUpdateFreight = true;
        }
    };

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExternalApis.getInstance().initialize(this);
        setContentView(R.layout.activity_address_edit);
        setTitle(getResources().getString(R.string.title_add_address));
        setDisplayHomeAsUpEnabled(true);

        postalCodeLength = StoreConfig.getInstance(this).getConfigurationInteger(ConfigurationEnum.postalCodeLenght);
        clientData = ClientUtil.getClient(this);
        cartManager = new CartManager(this);
        //Input fields
        this.postalCode = (EditText) findViewById(R.id.postal_code);
        this.street = (EditText) findViewById(R.id.street_name);
        this.number = (EditText) findViewById(R.id.street_number);
        this.complement = (EditText) findViewById(R.id.complement);
        this.neighborhood = (EditText) findViewById(R.id.neighborhood);
        this.city = (EditText) findViewById(R.id.city);
        this.state = (EditText) findViewById(R.id.state);

        state_spinner = (Spinner) findViewById(R.id.state_spinner);
        final LinearLayout spinnerContainer = (LinearLayout) findViewById(R.id.container_spinner_state);
        final TextInputLayout stateContainer = (TextInputLayout) findViewById(R.id.state_container);
        StateCombo = new HashMap<>();

        Map<String, String> stateCombo =
                StoreConfig.getInstance(this).getConfigurationJson(ConfigurationEnum.stateCombo);
        if (stateCombo != null) {
            // Labels are copied in the map's own iteration order, so the spinner follows that
            // order; the same keys also fill StateCombo for later label-to-value lookups.
            Iterator<String> iterator = stateCombo.keySet().iterator();
            String[] stateNames = new String[stateCombo.size()];
            int index = 0;
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = stateCombo.get(key);
                this.StateCombo.put(key, value); // Populate dictionary
                stateNames[index] = key;
                index++;
            }
            this.adapterSpinnerState =
                    new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, stateNames);
            this.adapterSpinnerState.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            state_spinner.setAdapter(this.adapterSpinnerState);
        } else {
            // Without a configured list the spinner row is hidden and the free-text state field is
            // shown instead; validation and saving branch on the same configuration check.
            spinnerContainer.setVisibility(View.GONE);
            stateContainer.setVisibility(View.VISIBLE);
        }
        final TextWatcher textWatcher = Mask.create(getResources().getString(R.string.mask_zip_code), postalCode,
                new Mask.Callback() {
                    @Override
                    public void onTextReachMaxSize() {
                        // Ignored while canUpdateFreight is false, for example during the prefill
                        // below or while an earlier lookup is still running.
                        if (canUpdateFreight) {
                            showLoadingDialog();
                            Methods.hideKeyboard(AddressClientActivity.this, postalCode);
                            getAddressFromCep(postalCode.getText().toString());
                        }
                    }
                });

        this.postalCode.addTextChangedListener(textWatcher);

        // Gson returns null when the extra is absent, which leaves the screen in add mode with an
        // empty form.
        this.clientAddressExtra =
                new Gson().fromJson(getIntent().getStringExtra(EXTRA_CLIENT_ADDRESS), ClientAddress.class);
        if (this.clientAddressExtra != null) {
            populateClientAddressForm(this.clientAddressExtra);
            // An address without the edit flag only prefills the form; saving it still creates a
            // new address.
            if (getIntent().getBooleanExtra(EXTRA_EDIT_ADDRESS, false)) {
                setTitle(getResources().getString(R.string.title_edit_address));
                isUpdate = true;
            }
        }

        // A configured length of 8 gets one extra character of room, so the filter limit becomes
        // 9; any other positive length is used unchanged, and zero or less leaves the field
        // unlimited.
        if (postalCodeLength == 8) {
            postalCodeLength++;
        }

        if (postalCodeLength > 0) {
            this.postalCode.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(postalCodeLength)});
        }
        this.fromCheckout = getIntent().getBooleanExtra(EXTRA_FROM_CHECKOUT, false);
        this.saveChanges = (Button) findViewById(R.id.save_changes_button);
        this.saveChanges.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramAnonymousView) {
                if (validateAddress()) {
                    KeyboardHelper.hide(getContext(), toolbar);

                    if (isUpdate) {
                        updateAddress();
                    } else {
                        addAddress();
                    }

                }
            }
        });

        // Lookups are enabled only now, after the prefill above may already have filled the postal
        // code.
        this.canUpdateFreight = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        ExternalApis.getInstance().initialize(this);
        ExternalApis.getInstance().sendScreen(this, getString(R.string.screen_name_address));
    }

    @Override
    protected void onPause() {
        super.onPause();
        ExternalApis.getInstance().dispose(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The delete action is offered only when editing an existing address outside checkout;
        // both branches return true, so the menu is shown either way.
        if (isUpdate && !fromCheckout) {
            MenuItem menuItem = menu.add(R.string.confirm_remove_address_dialog_title);
            menuItem.setIcon(R.drawable.ic_trash);
            menuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    onRemoveAddressClick();
                    return true;
                }
            });
            tintNavigationIcon(menuItem);

            return true;
        }
        return true;
    }

    private void onRemoveAddressClick() {
        // Deletes the address received through the intent, not the current contents of the form.
        final ClientAddress address = clientAddressExtra;

        final MibevelDialog dialog = new MibevelDialog(this, MibevelDialog.Type.INFORMATION);
        dialog.setTitle(R.string.confirm_remove_address_dialog_title);
        dialog.setDescription(R.string.confirm_remove_address_dialog_description);
        dialog.setOkText(R.string.label_yes);
        dialog.setCancelText(R.string.label_no);

        dialog.setOnOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                removeClientAddressFromService(address);
            }
        });

        dialog.setOnCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void removeClientAddressFromService(@NonNull final ClientAddress address) {
        showLoadingDialog();

        // On success the screen simply closes; on failure the loading dialog is dismissed and the
        // error shown.
        ClientService.getInstance().removeAddress(address, new ServiceObserver<String>(String.class) {
            @Override
            public void onSuccess(String s) {
                finish();
            }

            @Override
            public void onError(@NotNull MibevelError e) {
                dismissLoadingDialog();
                showError(e);
            }
        });

    }

    private void getAddressFromCep(String cep) {
        Methods.hideKeyboard(this, postalCode);

        // Blocks further lookups until one of the getAddressFromCepReturn callbacks sets the flag
        // back.
        canUpdateFreight = false;

        // Only the postal code is set; the service fills the other fields of the address it
        // returns.
        ClientAddress address = new ClientAddress();
        address.setPostalCode(cep);

        ClientService.getInstance(this).getAddressFromCep(address, getAddressFromCepReturn);
    }

    /**
     * Every required field is checked even after one fails, so all errors appear at once, and
     * complement is optional. The state is checked only when it is typed by hand, because the
     * spinner branch adds no error.
     */
    private boolean validateAddress() {
        boolean cancel = false;
        final String postalCodeText = postalCode.getText().toString();
        final String streetText = street.getText().toString();
        final String numberText = number.getText().toString();
        final String complementText = complement.getText().toString();
        final String neighborhoodText = neighborhood.getText().toString();
        final String cityText = city.getText().toString();

        if (TextUtils.isEmpty(postalCodeText)) {
            postalCode.setError(getString(R.string.error_zip_code_not_informed));
            cancel = true;
        } else {
            postalCode.setError(null);
        }

        String stateKey = "";
        Map<String, String> stateCombo =
                StoreConfig.getInstance(this).getConfigurationJson(ConfigurationEnum.stateCombo);
        if (stateCombo != null){
            stateKey = state_spinner.getSelectedItem().toString();
            stateKey = this.StateCombo.get(stateKey);
        } else {
            if (TextUtils.isEmpty(state.getText().toString())) {
                state.setError(getString(R.string.error_state_not_informed));
                cancel = true;
            } else {
                state.setError(null);
            }
        }

        if (TextUtils.isEmpty(cityText)) {
            city.setError(getString(R.string.error_city_not_informed));
            cancel = true;
        } else {
            city.setError(null);
        }

        if (TextUtils.isEmpty(streetText)) {
            street.setError(getString(R.string.error_street_not_informed));
            cancel = true;
        } else {
            street.setError(null);
        }

        if (TextUtils.isEmpty(numberText)) {
            number.setError(getString(R.string.error_number_not_informed));
            cancel = true;
        } else {
            number.setError(null);
        }

        if (TextUtils.isEmpty(neighborhoodText)) {
            neighborhood.setError(getString(R.string.error_neighborhood_not_informed));
            cancel = true;
        } else {
            neighborhood.setError(null);
        }

        return !cancel;
    }

    private void addAddress() {
        showLoadingDialog();
        final ClientAddress clientAddress = new ClientAddress();
        clientAddress.setPostalCode(postalCode.getText().toString());
        clientAddress.setStreet(street.getText().toString());
        clientAddress.setNumber(number.getText().toString());
        clientAddress.setComplement(complement.getText().toString());
        clientAddress.setNeighborhood(neighborhood.getText().toString());
        clientAddress.setCity(city.getText().toString());
        Map<String, String> stateCombo =
                StoreConfig.getInstance(this).getConfigurationJson(ConfigurationEnum.stateCombo);
        // The spinner label is turned back into its configured value and sent as region id; with
        // no list configured, the typed text is sent as the state instead.
        if (stateCombo != null){
            String stateName = state_spinner.getSelectedItem().toString();
            String stateKey = this.StateCombo.get(stateName);
            clientAddress.setRegionId(stateKey);
        } else {
            clientAddress.setState(state.getText().toString());
        }

        clientAddress.setClientToken(clientData.getToken());

        // In checkout the address is tied to the current cart through its id and cartReturn
        // handles the result; otherwise it is registered on the client's profile.
        if (fromCheckout) {
            clientAddress.setCartId(cartManager.getCartId());
            CartService.getInstance(this).addAddress(clientAddress, cartReturn);
        } else {
            ClientService.getInstance(this)
                    .registerNewAddress(clientAddress, clientReturn);

        }
    }

    private void updateAddress() {
        showLoadingDialog();
        final ClientAddress clientAddress = new ClientAddress();
        // The id of the address from the intent tells the service which stored address to replace;
        // every other field comes from the form.
        clientAddress.setAddressId(clientAddressExtra.getAddressId());
        clientAddress.setPostalCode(postalCode.getText().toString());
        clientAddress.setStreet(street.getText().toString());
        clientAddress.setNumber(number.getText().toString());
        clientAddress.setComplement(complement.getText().toString());
        clientAddress.setNeighborhood(neighborhood.getText().toString());
        clientAddress.setCity(city.getText().toString());
        Map<String, String> stateCombo =
                StoreConfig.getInstance(this).getConfigurationJson(ConfigurationEnum.stateCombo);
        if (stateCombo != null){
            String stateName = state_spinner.getSelectedItem().toString();
            String stateKey = this.StateCombo.get(stateName);
            clientAddress.setRegionId(stateKey);
        } else {
            clientAddress.setState(state.getText().toString());
        }
        clientAddress.setClientToken(clientData.getToken());

        // In checkout mode an edit goes through the same cart addAddress call as a new address,
        // carrying the address id set above.
        if (fromCheckout) {
            clientAddress.setCartId(cartManager.getCartId());
            CartService.getInstance(this).addAddress(clientAddress, cartReturn);
        } else {
            ClientService.getInstance(this)
                    .updateAddress(clientAddress, clientReturn);
        }

    }

    private void populateClientAddressForm(ClientAddress clientAddress) {
        postalCode.setText(clientAddress.getPostalCode());
        street.setText(clientAddress.getStreet());
        number.setText(clientAddress.getNumber());
        complement.setText(clientAddress.getComplement());
        city.setText(clientAddress.getCity());
        state.setText(clientAddress.getState());
        neighborhood.setText(clientAddress.getNeighborhood());

        // Selects the spinner entry whose configured value equals the region id. If no entry
        // matches, or no list is configured and StateCombo is empty, the spinner keeps its current
        // selection.
        if (clientAddress.getRegionId() != null) {
            String clientAdressRegion = clientAddress.getRegionId();
            Object clientRegions = getKeyFromValue(this.StateCombo, clientAdressRegion);
            if (clientRegions != null) {
                state_spinner.setSelection(this.adapterSpinnerState.getPosition(clientRegions.toString()));
            }
        }
    }

    /**
     * Reverse lookup by a linear scan over the keys: it returns the first key whose value equals
     * the given one, or null when none does. With duplicated values the result depends on the
     * map's iteration order.
     */
    public static Object getKeyFromValue(Map hm, Object value) {
        for (Object o : hm.keySet()) {
            if (hm.get(o).equals(value)) {
                return o;
            }
        }
        return null;
    }

    public void getAddressFromCepReturn(ClientAddress details) {
        dismissLoadingDialog();
        // A result with no state is treated as not found: every field except the postal code is
        // cleared, so data from an earlier lookup does not stay in the form.
        if (TextUtils.isEmpty(details.getState())) {
            Toast.makeText(AddressClientActivity.this,
                    getString(R.string.status_address_not_found),
                    Toast.LENGTH_SHORT).show();
            street.setText("");
            number.setText("");
            complement.setText("");
            city.setText("");
            state.setText("");
            neighborhood.setText("");

        } else {
            street.setText(details.getStreet());
            number.setText(details.getNumber());
            complement.setText(details.getComplement());
            city.setText(details.getCity());
            state.setText(details.getState());
            neighborhood.setText(details.getNeighborhood());
            // Same region-id-to-spinner mapping as populateClientAddressForm, applied to the
            // looked-up address.
            if (details.getRegionId() != null) {
                String clientAdressRegion = details.getRegionId();
                Object clientRegions = getKeyFromValue(this.StateCombo, clientAdressRegion);
                if (clientRegions != null) {
                    state_spinner.setSelection(this.adapterSpinnerState.getPosition(clientRegions.toString()));
                }
            }
        }

        // Re-enables lookups after either outcome.
        canUpdateFreight = true;
    }

    private void returnToProfileActivity() {
        finish();
    }

}
