/*
 * Shows the logged-in client's profile: a greeting header with name, email and an optional profile
 * picture, an account menu, and the list of delivery addresses with add, edit and remove actions.
 * When no client is logged in, onCreate passes Redirect(1002) to RedirectEvaluator and finishes.
 * Each onResume re-reads the client info and calls loadAddresses, which fetches only when
 * reloadAddresses is set. That flag is raised before leaving for the address form, on a failed
 * load and after a removal. The address adapter calls back into editClientAddress and
 * removeClientAddress; a removal is confirmed in a dialog, sent to ClientService, and followed by
 * a fresh load.
 */
package br.com.mibevel.base;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import br.com.mibevel.base.adapter.ProfileAddressAdapter;
import br.com.mibevel.base.apis.ExternalApis;
import br.com.mibevel.base.utils.ClientUtil;
import br.com.mibevel.base.utils.Methods;
import br.com.mibevel.base.utils.RedirectEvaluator;
import br.com.mibevel.clientpresenter.ClientCallback;
import br.com.mibevel.clientpresenter.ClientService;
import br.com.mibevel.provider.model.ClientAddress;
import br.com.mibevel.provider.model.ClientData;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.model.Redirect;
import br.com.mibevel.provider.utils.ServiceObserver;
import br.com.mibevel.service.singleton.MibevelConfig;
import br.com.mibevel.service.singleton.StoreTheme;
import br.com.mibevel.utils.ui.dialog.MibevelDialog;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ProfileActivity extends NavigationMenuActivity implements
        ProfileAddressAdapter.RecycleViewOwner {

    // User info
    private TextView profileUserName;
    private TextView profileUserEmail;
    private CircleImageView profileImage;
    protected LinearLayout menuView;

    // Delivery info
    private boolean reloadAddresses = true;
    /**
     * Created empty in onCreate; addressesReturn replaces its contents with each successful load.
     */
    private ProfileAddressAdapter addressAdapter;
    private RecyclerView addressView;
    private ProgressBar addressLoading;
    private View addAddressItem;
    private View emptyAddressLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Verifica se cliente está logado
        if (ClientUtil.isClientLogged(this)) {
            // Cria layout
            View childView = LayoutInflater.from(this).inflate(R.layout.activity_profile, activity_container, true);

            // Layouts
            addressLoading = (ProgressBar) childView.findViewById(R.id.profile_address_loading);
            addressView = (RecyclerView) childView.findViewById(R.id.profile_address_area);
            menuView = (LinearLayout) childView.findViewById(R.id.profile_account_menu_area);
            profileUserName = (TextView) childView.findViewById(R.id.profile_user_name);
            profileUserEmail = (TextView) childView.findViewById(R.id.profile_user_email);
            profileImage = (CircleImageView) childView.findViewById(R.id.profile_image);
            addAddressItem = childView.findViewById(R.id.profile_address_add_item);
            emptyAddressLabel = childView.findViewById(R.id.profile_empty_address_list);

            // Show user's account tab
            ArrayList<MenuItem> items = new ArrayList<>();
            // Entries built with a Redirect are handled by RedirectEvaluator, and entries built
            // with an Intent start that activity directly.
            items.add(new MenuItem(getString(R.string.profile_tab_order_history), R.drawable.ic_package,
                    new Redirect(27)));
            items.add(new MenuItem(getString(R.string.title_edit_profile), R.drawable.ic_edit,
                    new Intent(this, EditClientActivity.class)));
            items.add(new MenuItem(getString(R.string.label_change_password), R.drawable.ic_lock,
                    new Intent(this, ChangePasswordActivity.class)));
            items.add(new MenuItem(getString(R.string.label_exit), R.drawable.ic_quit, new Redirect(25)));
            showAccountMenu(items);

            // Passes this activity as the owner that receives the edit and remove callbacks.
            addressAdapter = new ProfileAddressAdapter(new ArrayList<ClientAddress>(), this);

            // With canScrollVertically returning false, the address list does not take vertical
            // scroll gestures itself.
            addressView.setLayoutManager(new LinearLayoutManager(this) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
            addressView.setAdapter(addressAdapter);

            // Events
            addAddressItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Raised before leaving so the address list is fetched again when this screen
                    // resumes after the address form.
                    reloadAddresses = true;
                    Intent addressIntent = new Intent(ProfileActivity.this, AddressClientActivity.class);
                    startActivity(addressIntent);
                }
            });

            // Change colors
            childView.findViewById(R.id.profile_info_header)
                    .setBackgroundColor(StoreTheme.getInstance(ProfileActivity.this).getMibevelTheme().getNavigationBarColor()
                            .getFormattedColor());
            // The name and email use the theme's bar item colour, set over the header that has the
            // bar colour.
            profileUserName.setTextColor(StoreTheme.getInstance(this).getMibevelTheme().getNavigationBarItensColor()
                    .getFormattedColor());
            profileUserEmail.setTextColor(StoreTheme.getInstance(this).getMibevelTheme().getNavigationBarItensColor()
                    .getFormattedColor());
        } else {
            // Not logged in: hand off to RedirectEvaluator with Redirect(1002) and finish, so this
            // screen does not stay in the back stack.
            RedirectEvaluator.evaluate(this, new Redirect(1002));
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ExternalApis.getInstance().initialize(this);
        ExternalApis.getInstance().sendScreen(this, getString(R.string.screen_name_profile));

        // Client info is re-read on every resume, while addresses reload only when reloadAddresses
        // is set.
        showClientInfo();
        loadAddresses();
    }

    @Override
    protected void onPause() {
        ExternalApis.getInstance().dispose(this);
        super.onPause();
    }

    @Override
    public boolean isOpenByThatRedirect(@NotNull Redirect redirect) {
        // This screen reports itself as the target only for redirects of type 10.
        return redirect.getType() == 10;
    }

    // Show client info 》

    /**
     * Carrega informações do cliente
     */
    private void showClientInfo() {
        // With a non-empty first name, line one greets by first name and line two shows the email;
        // otherwise the email moves to line one and line two is blanked.
        ClientData client = ClientUtil.getClient(this);
        if (client.getFirstName() != null && !client.getFirstName().isEmpty()) {
            profileUserName.setText(getResources()
                    .getString(R.string.greeting_navigation_header, client.getFirstName()));
            profileUserEmail.setText(client.getEmail());
        } else {
            profileUserName.setText(client.getEmail());
            profileUserEmail.setText("");
        }

        // Load user image
        String currentImageName = MibevelConfig.getInstance().getSharedPreferences(ProfileActivity.this)
                .getString(Methods.returnKeyProfilePicture(client.getEmail()), "");
        // No stored picture name means the default image stays in place.
        if (TextUtils.isEmpty(currentImageName)) return;

        // A stored name equal to "<email>_profile.jpg" is read as a file in the app's private
        // storage; any other value is handed to Picasso to load.
        if (TextUtils.equals(currentImageName, client.getEmail() + "_profile.jpg")) {
            try {
                // The inner finally closes the stream even if decoding throws; any exception is
                // only logged and the image view keeps what it had.
                FileInputStream in = openFileInput(client.getEmail() + "_profile.jpg");
                try {
                    Bitmap b = BitmapFactory.decodeStream(in);
                    profileImage.setImageBitmap(b);
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                Log.e(getLocalClassName(), "Não foi possível obter a imagem de perfil. " + e.getMessage());
            }
        } else {
            Picasso.with(this).load(currentImageName).into(profileImage);
        }
    }
    // 》Show client info

    // Addresses 》

    /**
     * Loads client addresses
     */
    private void loadAddresses() {
        // The flag is cleared before the request goes out, so resumes that happen while a request
        // is in flight do not send duplicates. The error path sets it again, so a failed load is
        // retried on the next resume.
        if (!reloadAddresses) return;
        // Clearing the flag first means a second call before any callback returns early.
        reloadAddresses = false;

        // The list, the add button and the empty label stay hidden until a callback shows them.
        addressLoading.setVisibility(View.VISIBLE);
        addressView.setVisibility(View.GONE);
        addAddressItem.setVisibility(View.GONE);
        emptyAddressLabel.setVisibility(View.GONE);

        ClientData profile = new ClientData();
        // Only the token of the stored client is sent to fetch its addresses.
        String token = ClientUtil.getClient(this).getToken();
        profile.setToken(token);

        ClientService.getInstance(this).getAddresses(profile, addressesReturn);
    }

    ClientCallback.AddressesReturn addressesReturn = new ClientCallback.AddressesReturn() {
        @Override
        public void returnSuccess(List<? extends ClientAddress> results) {
            addressLoading.setVisibility(View.GONE);
            // The list and the add button reappear, and the empty label is shown only when zero
            // addresses come back.
            addressView.setVisibility(View.VISIBLE);
            addAddressItem.setVisibility(View.VISIBLE);
            // The adapter's data is replaced and then redrawn in full with notifyDataSetChanged.
            addressAdapter.updateClientAddresses((List<ClientAddress>) results);
            addressAdapter.notifyDataSetChanged();
            if (results.size() == 0) {
                emptyAddressLabel.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void returnError(MibevelError mibevelError) {
            reloadAddresses = true;
            // After a failed load the list and add button show again, but the empty label stays
            // hidden even if the list is empty.
            addressLoading.setVisibility(View.GONE);
            addressView.setVisibility(View.VISIBLE);
            addAddressItem.setVisibility(View.VISIBLE);
            switch (mibevelError.getCode()) {
                case -2:
                    Toast.makeText(ProfileActivity.this, "Sem internet!", Toast.LENGTH_LONG).show();
                    break;
                case -1:
                    Toast.makeText(ProfileActivity.this, getString(R.string.error_message_unexpected), Toast.LENGTH_LONG).show();
                    break;
                case -3:
                    Toast.makeText(ProfileActivity.this, getString(R.string.message_generic_error_try_again), Toast.LENGTH_LONG).show();
                    break;
                // A 401 shows no toast; the loading view is still hidden above.
                case 401:
                    // Ignore
                    break;
                default:
                    Toast.makeText(ProfileActivity.this, mibevelError.getMessage(), Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    @Override
    public void editClientAddress(ClientAddress address) {
        // Raised so the edited address list is fetched again on return from the form.
        reloadAddresses = true;
        Intent addressIntent = new Intent(ProfileActivity.this, AddressClientActivity.class);
        Gson json = new Gson();
        // The address travels to the form as JSON in "ClientAddressExtra", and "edit_address_cart"
        // set to true accompanies it.
        String jsonAddress = json.toJson(address);
        addressIntent.putExtra("ClientAddressExtra", jsonAddress);
        addressIntent.putExtra("edit_address_cart", true);
        startActivity(addressIntent);
    }

    @Override
    public void removeClientAddress(@NonNull final ClientAddress address) {
        // Only the Yes button goes on to the removal request; No just closes the dialog.
        final MibevelDialog dialog = new MibevelDialog(ProfileActivity.this, MibevelDialog.Type.INFORMATION);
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

    /**
     * Removes a client address and calls a response
     *
     * @param address The address object to be used
     */
    private void removeClientAddressFromService(@NonNull ClientAddress address) {
        // The loading dialog stays up until one of the two callbacks dismisses it.
        showLoadingDialog();
        ClientService.getInstance().removeAddress(address, new ServiceObserver<String>(String.class) {
            @Override
            public void onSuccess(String s) {
                dismissLoadingDialog();
                // The flag must be raised here, because loadAddresses returns at once when it is
                // false.
                reloadAddresses = true;
                loadAddresses();
            }

            @Override
            public void onError(@NotNull MibevelError mibevelError) {
                dismissLoadingDialog();
                // On error the address list is left as it was.
                showError(mibevelError);
            }
        });
    }

    // 》Addresses


    private void showAccountMenu(List<MenuItem> itemList) {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        for (final MenuItem item : itemList) {
            // Inflated with menuView as parent so the row gets that parent's layout params, but
            // not attached until addView below.
            View menuItem = layoutInflater.inflate(R.layout.adapter_profile_account_menu, menuView, false);
            ((ImageView) menuItem.findViewById(R.id.profile_menu_item_icon)).setImageResource(item.icon);
            ((TextView) menuItem.findViewById(R.id.profile_menu_item_label)).setText(item.name);
            menuItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A Redirect wins over an Intent; each MenuItem's constructor fills only one
                    // of them.
                    if (item.redirect != null) {
                        RedirectEvaluator.evaluate(ProfileActivity.this, item.redirect);
                    } else if (item.intent != null) {
                        startActivity(item.intent);
                    }
                }
            });
            menuView.addView(menuItem);
        }
    }

    /**
     * Menu Item in the profile screen
     */
    private class MenuItem {

        /**
         * Exactly one of intent or redirect is set, depending on which constructor was used; the
         * other stays null.
         */
        public String name;
        public int icon;
        public Intent intent;
        public Redirect redirect;

        public MenuItem(String name, int icon, Redirect redirect) {
            this.name = name;
            this.icon = icon;
            this.redirect = redirect;
        }

        public MenuItem(String name, int icon, Intent intent) {
            this.name = name;
            this.icon = icon;
            this.intent = intent;
        }
    }
}
