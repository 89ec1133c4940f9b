/*
 * Signs a shopper in by email and password, PIN, Google or Facebook, then attaches that client to
 * the current cart and finishes with RESULT_OK. The form and social logins go through
 * ClientService, while the PIN, register, password-recovery, confirmation and external-bind
 * screens return a client as JSON to onActivityResult. Every successful route ends in setClient,
 * which fetches a cart if none exists and then calls CartService.addClient. addClientReturn then
 * saves the cart, client and device and sends the analytics event picked by the type field.
 * userToLogin carries the client from the login call to these cart callbacks, and a 4xx cart error
 * opens the blocked-user screen.
 */
package br.com.mibevel.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import br.com.mibevel.base.apis.ExternalApis;
import br.com.mibevel.base.cart.CartManager;
import br.com.mibevel.base.utils.ClientUtil;
import br.com.mibevel.base.utils.Methods;
import br.com.mibevel.base.utils.MibevelAccountManager;
import br.com.mibevel.base.utils.MibevelErrorMessage;
import br.com.mibevel.base.widget.MibevelEditText;
import br.com.mibevel.cartpresenter.CartCallback;
import br.com.mibevel.cartpresenter.CartService;
import br.com.mibevel.clientpresenter.ClientCallback;
import br.com.mibevel.clientpresenter.ClientService;
import br.com.mibevel.controller.enumeration.ModuleName;
import br.com.mibevel.provider.enumeration.ConfigurationEnum;
import br.com.mibevel.provider.model.AddClient;
import br.com.mibevel.provider.model.CardController;
import br.com.mibevel.provider.model.Cart;
import br.com.mibevel.provider.model.ClientData;
import br.com.mibevel.provider.model.FacebookGraphUser;
import br.com.mibevel.provider.model.LoginBody;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.model.Redirect;
import br.com.mibevel.provider.model.RegisterClientBody;
import br.com.mibevel.provider.utils.ServiceObserver;
import br.com.mibevel.redirect.RedirectController;
import br.com.mibevel.service.singleton.MibevelConfig;
import br.com.mibevel.service.singleton.StoreConfig;
import br.com.mibevel.utils.base.DeviceUtil;
import br.com.mibevel.utils.ui.dialog.MibevelDialog;
import br.com.mibevel.utils.ui.widget.MibevelButton;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;

import java.util.Collections;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public class LoginActivity extends NavigationMenuActivity {
    public static final int RESPONSE_CODE_LOGIN = 301;
    public static final int REQUEST_LOGIN_FROM_PRODUCT_LIST = 77;
    public static final int REQUEST_LOGIN_FROM_ORDER = 777;
    /**
     * Intent extra key read in onCreate; when true the toolbar title, the Up button and the Up
     * handling in onOptionsItemSelected are left to the host menu.
     */
    public static final String REQUEST_ACTIVATE_MENU = "hasMenu";
    /**
     * Extra keys under which child screens return a ClientData or a Cart as JSON, parsed with Gson
     * in onActivityResult.
     */
    public static final String KEY_RESPONSE_CLIENT = "client";
    public static final String KEY_RESPONSE_CART = "cart";
    public static final int RESPONSE_CONFIRM_CLIENT = 93;
    private static final String LOG_TAG = "LoginActivity";
    /**
     * onActivityResult routes results by equality on these request codes, so each one must differ
     * from the others and from the public ones.
     */
    private static final int RESPONSE_EXTERNAL_BIND = 90;
    private static final int RESPONSE_RECOVERY_PASSWORD = 91;
    private static final int RESPONSE_REGISTER_CLIENT = 92;
    private static final int RESPONSE_LOGIN_FROM_GOOGLE = 79;
    /**
     * Graph fields sent in registerFacebook; the picture is requested at 320 by 320, and its URL
     * is stored per email.
     */
    private static final String requestFieldsFB = "id,first_name,middle_name,last_name,email,gender,birthday,picture.width(320).height(320)";
    private static final int RESPONSE_ACCESS_DENIED = 94;
    private static final int RESPONSE_PIN_LOGIN = 95;
    private boolean hasMenu = false;
    private CallbackManager callbackManager;
    private MibevelEditText username;
    private MibevelEditText password;
    /**
     * Set to 1 for Facebook and 0 for Google, then passed as the "type" extra to
     * BindExternalUserActivity.
     */
    private int loginSocialType;
    private GoogleApiClient gApi;
    private ProfileTracker profileTracker;
    /**
     * Client awaiting cart association. setClient sets it, and onCartReturnSuccess and
     * removeClientReturn read it; performExternalLogin clears it before each call.
     */
    private ClientData userToLogin = null;
    /**
     * Set by each login button before its flow starts; onCartReturnSuccess uses it to choose which
     * success event to send.
     */
    private LoginType type = LoginType.EMAIL;
    private CartManager cartManager;
    private FacebookGraphUser fbgu;
    /**
     * Current password visibility, flipped by showPassword; false means the text is masked.
     */
    private boolean showPassword;
    private ImageButton btnShowPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the resource flag disables login, the screen closes before any layout or SDK setup
        // runs.
        if (getResources().getBoolean(R.bool.MIBEVEL_DISABLE_LOGIN)) {
            finish();
            return;
        }

        // The SDK is set up here only once and only when the store has a Facebook app id.
        // profileTracker is created only on this branch, which is why onDestroy checks it for
        // null.
        if (!FacebookSdk.isInitialized() && !TextUtils.isEmpty(StoreConfig.getKey(ConfigurationEnum.facebookId))) {
            FacebookSdk.setApplicationId(StoreConfig.getKey(ConfigurationEnum.facebookId));
            FacebookSdk.sdkInitialize(this);

            profileTracker = new ProfileTracker() {
                @Override
                protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                }
            };
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        FrameLayout frameLayout = findViewById(R.id.activity_container);
        // The login layout goes into the base activity's container at index 0; attachToRoot is
        // false because addView does the attaching.
        frameLayout.addView(inflater.inflate(R.layout.activity_login, frameLayout, false), 0);

        cartManager = new CartManager(this);

        // Must exist before createView registers the Facebook callback and before onActivityResult
        // forwards results to it.
        callbackManager = CallbackManager.Factory.create();

        // hasMenu must be read before createToolbar, which returns early when it is true.
        if ((getIntent() != null) && (getIntent().getExtras() != null)) {
            hasMenu = getIntent().getBooleanExtra(REQUEST_ACTIVATE_MENU, false);
        }

        createToolbar();
        createView();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A client already stored, for example one saved by another screen, closes this one at
        // once.
        if (ClientUtil.isClientLogged(this)) {
            finish();
            return;
        }

        // Clears any Facebook session each time the screen shows, so a Facebook click starts a new
        // login.
        if (FacebookSdk.isInitialized()) {
            LoginManager.getInstance().logOut();
        }
        ExternalApis.getInstance().initialize(this);
        ExternalApis.getInstance().sendScreen(this, getString(R.string.screen_name_login));
    }

    @Override
    protected void onPause() {
        // The keyboard is hidden before the activity pauses, using the username field as the focus
        // anchor.
        Methods.hideKeyboard(this, username);
        super.onPause();
        ExternalApis.getInstance().dispose(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result goes to the Facebook callback manager first. It acts only on its own
        // requests and calls FacebookCallback.onSuccess, which leads to registerFacebook.
        callbackManager.onActivityResult(requestCode, resultCode, data);

        // All five child flows hand back the logged-in client under KEY_RESPONSE_CLIENT. A non-OK
        // result from them matches none of the branches and is ignored.
        if (resultCode == Activity.RESULT_OK
                && (requestCode == RESPONSE_CONFIRM_CLIENT || requestCode == RESPONSE_RECOVERY_PASSWORD
                || requestCode == RESPONSE_REGISTER_CLIENT || requestCode == RESPONSE_PIN_LOGIN
                || requestCode == RESPONSE_EXTERNAL_BIND)) {

            if ((data == null) || (!data.hasExtra(KEY_RESPONSE_CLIENT))) {
                Toast.makeText(this, R.string.error_message_unexpected, Toast.LENGTH_SHORT).show();
                Log.wtf(LOG_TAG, "ActivityResult sem Intent. Code #" + requestCode);
                return;
            }

            // Gson returns null for a null or empty extra, so this check also covers an extra that
            // is present but blank.
            ClientData clientData = new Gson().fromJson(data.getStringExtra(KEY_RESPONSE_CLIENT), ClientData.class);
            if (clientData == null) {
                Toast.makeText(this, R.string.error_message_unexpected, Toast.LENGTH_SHORT).show();
                Log.e(LOG_TAG, "ActivityResult com Intent incorreta");
                return;
            }

            setClient(clientData);
        } else if (requestCode == RESPONSE_ACCESS_DENIED) {
            if (resultCode == Activity.RESULT_OK) {
                if ((data == null) || (!data.hasExtra(KEY_RESPONSE_CART))) {
                    Toast.makeText(this, R.string.error_message_unexpected, Toast.LENGTH_SHORT).show();
                    Log.wtf(LOG_TAG, "ActivityResult sem Intent. Code #" + requestCode);
                    return;
                }

                Cart cart = new Gson().fromJson(data.getStringExtra(KEY_RESPONSE_CART), Cart.class);
                if (cart == null) {
                    Toast.makeText(this, R.string.error_message_unexpected, Toast.LENGTH_SHORT).show();
                    Log.e(LOG_TAG, "ActivityResult com Intent incorreta");
                    Log.i(LOG_TAG, data.getStringExtra(KEY_RESPONSE_CART));
                    return;
                }

                addClientReturn.returnSuccess(cart);
            } else {
                showLoadingDialog();
                CartService.getInstance(this).removeClient(cartManager.getCart(), removeClientReturn);
            }
        } else if (requestCode == RESPONSE_LOGIN_FROM_GOOGLE) {
            // Canceled sign-ins are passed on too; registerGoogle checks the status itself.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            registerGoogle(result);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The tracker exists only if the Facebook SDK was initialized in this activity's onCreate.
        if (profileTracker != null) {
            profileTracker.stopTracking();
        }
    }

    private void createToolbar() {
        // Não setar o titulo nem botão HOME se activity estiver ligada ao Bottom MENU.
        if (hasMenu) {
            return;
        }

        setTitle(getResources().getString(R.string.title_activity_login));
        setNavigationDrawerEnabled(false);
        setDisplayHomeAsUpEnabled(true);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Não setar o titulo nem botão HOME se activity estiver ligada ao Bottom MENU.
        if (hasMenu) {
            return super.onOptionsItemSelected(item);
        }

        // Up closes the screen without calling setResult, so callers get the default canceled
        // result.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean isOpenByThatRedirect(@NotNull Redirect redirect) {
        // A Redirect of type 10 is the one that opens this screen.
        return redirect.getType() == 10;
    }

    private void createView() {
        // Configuração de login com PIN
        MibevelButton loginPinButton = findViewById(R.id.pin_login_button);
        // The PIN button is made visible and wired only when the store enables PIN login;
        // otherwise its layout visibility stands.
        if (StoreConfig.getInstance(this).getConfigurationBoolean(ConfigurationEnum.hasPinLogin)) {
            loginPinButton.setVisibility(View.VISIBLE);
            loginPinButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ExternalApis.getInstance().sendLoginWithPIN();
                    type = LoginType.PIN;
                    startLoginPin();
                }
            });
        }

        // Configuração de login com Google
        Button googleButton = findViewById(R.id.google_login_button);
        if (StoreConfig.getInstance(this).getConfigurationBoolean(ConfigurationEnum.hasGoogleLogin)) {
            googleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The Google client is built lazily on the first click and reused.
                    // enableAutoManage ties its connect and disconnect to this activity's
                    // lifecycle.
                    if (gApi == null) {
                        // Configure sign-in to request the user's ID, email address, and basic
                        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
                        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                                .requestProfile()
                                .requestEmail()
                                .build();

                        // Build a GoogleApiClient with access to the Google Sign-In API and the
                        // options specified by gso.
                        gApi = new GoogleApiClient.Builder(LoginActivity.this)
                                .enableAutoManage(LoginActivity.this, null)
                                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                                .build();
                    }

                    // Set before launching the sign-in intent so onCartReturnSuccess reports a
                    // Google login.
                    type = LoginType.GOOGLE;

                    Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(gApi);
                    startActivityForResult(signInIntent, RESPONSE_LOGIN_FROM_GOOGLE);
                }
            });
        } else {
            googleButton.setVisibility(View.GONE);
        }

        // Configuração de login com facebook
        Button facebookButton = findViewById(R.id.fb_login_button);
        // Facebook needs both the feature flag and a non-empty app id; if either is missing the
        // button is hidden.
        if (StoreConfig.getInstance(this).getConfigurationBoolean(ConfigurationEnum.hasFacebookLogin) &&
                !TextUtils.isEmpty(StoreConfig.getInstance(this).getConfigurationKey(ConfigurationEnum.facebookId))) {
            facebookButton.setVisibility(View.VISIBLE);

            facebookButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ExternalApis.getInstance().sendLoginWithFacebook();
                    type = LoginType.FACEBOOK;
                    LoginManager.getInstance().logInWithReadPermissions(LoginActivity.this
                            , Collections.singletonList("public_profile, email, user_birthday"));
                }
            });

            facebookButton.setTextLocale(new Locale("pt", "BR"));
            // The callback is registered on the shared LoginManager with this activity's
            // callbackManager, which receives results through onActivityResult.
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    registerFacebook(loginResult);
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onError(FacebookException e) {
                    Log.d(LOG_TAG, "FBException: " + e.getMessage());
                    Toast.makeText(LoginActivity.this.getApplicationContext(), R.string.error_facebook_connection, Toast.LENGTH_LONG).show();
                }
            });
        } else {
            facebookButton.setVisibility(View.GONE);
        }

        // The whole social-login container is hidden only when all three feature flags are false.
        if (!StoreConfig.getInstance(this).getConfigurationBoolean(ConfigurationEnum.hasFacebookLogin) &&
                !StoreConfig.getInstance(this).getConfigurationBoolean(ConfigurationEnum.hasPinLogin) &&
                !StoreConfig.getInstance(this).getConfigurationBoolean(ConfigurationEnum.hasGoogleLogin)) {
            findViewById(R.id.facebook_login_container).setVisibility(View.GONE);
        }

        MibevelButton createAccountButton = findViewById(R.id.create_account);
        createAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExternalApis.getInstance().sendCreateAccount();
                startCreateAccount();
            }
        });

        // Hides the recovery link's container when disabled, but the click listener below is still
        // attached.
        if (!StoreConfig.getInstance(this).getConfigurationBoolean(ConfigurationEnum.hasForgetPassword)) {
            findViewById(R.id.container_forget_password).setVisibility(View.GONE);
        }

        TextView forgotPasswordButton = findViewById(R.id.forgot_password);
        forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExternalApis.getInstance().sendRecoverPassword();
                startForgetPassword();
            }
        });

        // Assigned here and used by onPause, showPassword and doNormalLogin, so createView must
        // run before any of them.
        username = findViewById(R.id.username);
        password = findViewById(R.id.password);

        MibevelButton loginButton = findViewById(R.id.user_pass_login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                type = LoginType.EMAIL;
                ExternalApis.getInstance().sendLoginWithEmail();

                    /* ------ USERNAME NÃO é EMAIL ------  */

                if (TextUtils.isEmpty(username.getText())
                        || !Patterns.EMAIL_ADDRESS.matcher(username.getText()).matches()) {

                    username.setError(getString(R.string.error_invalid_email_format));

                    /* ------ USERNAME é EMAIL, mas password ver --- */
                } else {
                    username.setError(null);

                    // The username is valid at this point. An empty password shows an error;
                    // anything else clears both errors and submits the form.
                    if (TextUtils.isEmpty(password.getText())) {
                        password.setError(getString(R.string.error_password_not_informed));
                        /* password está ok! Bora fazer o login por este formulário */
                    } else {
                        password.setError(null);
                        doNormalLogin();
                    }

                }
            }
        });

        if (getResources().getBoolean(R.bool.MIBEVEL_USE_BUY_COLOR_IN_LOGIN_BUTTON)) {
            loginButton.setType(2);
        }

        btnShowPassword = findViewById(R.id.show_password);
        btnShowPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPassword();
            }
        });
    }

/*
 * FACEBOOK
 * ============================================ */

    /**
     * Regitra o usuário através do Facebook
     */
    private void registerFacebook(LoginResult loginResult) {
        // The loading dialog stays up until performExternalLogin's callbacks finish or the
        // missing-email branch dismisses it.
        showLoadingDialog(getResources().getString(R.string.message_retrieving_data));
        loginSocialType = 1;

        final GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        Gson gson = new Gson();
                        // The user is parsed from the raw response text rather than the JSONObject
                        // argument. A null result or a missing email shows the Facebook email
                        // error.
                        fbgu = gson.fromJson(response.getRawResponse(), FacebookGraphUser.class);

                        if ((fbgu != null) && (!TextUtils.isEmpty(fbgu.getEmail()))) {
                            // Obtendo o profile picture e setando nas sharedPreferences
                            String picture = fbgu.getFacebookPicture().getFacebookData().getUrl();
                            if (!TextUtils.isEmpty(picture)) {
                                MibevelConfig.getInstance()
                                        .getSharedPreferences(getApplicationContext())
                                        .edit()
                                        .putString(Methods.returnKeyProfilePicture(fbgu.getEmail()), picture)
                                        .apply();
                            }

                            bindExternalUser(fbgu);
                        } else {
                            dismissLoadingDialog();
                            Toast.makeText(LoginActivity.this, R.string.facebook_email_error, Toast.LENGTH_LONG).show();
                        }

                    }
                });

        Bundle parameters = new Bundle();
        // Asks the Graph "me" request for exactly the fields in requestFieldsFB.
        parameters.putString("fields", requestFieldsFB);
        request.setParameters(parameters);
        request.executeAsync();
    }
/*
 * GOOGLE
 * ============================================  */

    /**
     * Regitra o usuário através do GPLUS
     */
    private void registerGoogle(GoogleSignInResult result) {

        // Cancellation returns quietly, and no loading dialog has been shown yet at this point.
        if (result.getStatus().isCanceled() ||
                (result.getStatus().getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED)) {
            return;
        }

        // Google Sign In was successful
        if (result.isSuccess()) {
            loginSocialType = 0;

            GoogleSignInAccount account = result.getSignInAccount();
            if (account == null) {
                Toast.makeText(this, R.string.login_google_fail, Toast.LENGTH_SHORT).show();
                return;
            }

            showLoadingDialog(getString(R.string.message_retrieving_data));

            // Signs the Google client out right after reading the account, so a later sign-in
            // prompts again instead of reusing this one.
            if (gApi != null) {
                Auth.GoogleSignInApi.signOut(gApi);
            }

            // Adicionando a URL da foto nas shared Preferences
            if (account.getPhotoUrl() != null) {
                MibevelConfig
                        .getInstance()
                        .getSharedPreferences(this)
                        .edit()
                        .putString(Methods.returnKeyProfilePicture(account.getEmail()), account.getPhotoUrl().toString())
                        .apply();
            }

            /* ------ FORMATA DADOS PARA O BIND ------ */
            RegisterClientBody body = new RegisterClientBody();
            // The Google body carries only the email, names and Google id, and has no token.
            body.setEmail(account.getEmail());
            body.setFirstName(account.getGivenName());
            body.setLastName(account.getFamilyName());
            body.setGoogleId(account.getId());

            performExternalLogin(body);

        } else {
            Toast.makeText(this, R.string.error_message_unexpected, Toast.LENGTH_SHORT).show();
        }
    }

/*
 * VALIDA EXTERNO
 * ============================================  */

    private void bindExternalUser(FacebookGraphUser gfu) {
        // If a stored client has a token, the Facebook id is linked to that account through its
        // email and token. Otherwise a new body is filled from the Graph profile.
        ClientData clientData = ClientUtil.getClient(this);

         /* ------ FORMATA DADOS PARA O BIND ------ */
        RegisterClientBody body = new RegisterClientBody();

        if (!TextUtils.isEmpty(clientData.getToken())) {
            body.setEmail(clientData.getEmail());
            body.setFacebookId(gfu.getId());
            body.setToken(clientData.getToken());
        } else {

            if (TextUtils.isEmpty(gfu.getEmail())) {
                return;
            }

            body.setEmail(gfu.getEmail());
            body.setFirstName(gfu.getFirstName());
            body.setLastName(gfu.getLastName());
            body.setBirthDate(gfu.getBirthday());
            body.setGender(gfu.getGender());
            body.setFacebookId(gfu.getId());
        }

        // Both branches converge on the same external-login request.
        performExternalLogin(body);
    }

    private void performExternalLogin(RegisterClientBody body) {
        /* ------ LOGIN ------ */
        userToLogin = null;
        ClientService.getInstance(this).performExternalLogin(body, new ClientCallback.ClientReturn() {
            @Override
            public void returnSuccess(@NotNull ClientData clientData) {
                // Logs out of Facebook on any success, whether the login came from Facebook or
                // Google.
                LoginManager.getInstance().logOut();

                // A validated client goes straight to the cart. Otherwise BindExternalUserActivity
                // takes over, and its result returns under RESPONSE_EXTERNAL_BIND to setClient.
                if (clientData.isValidated()) {
                    setClient(clientData);
                } else {
                    startTinder(clientData);
                }
            }

            @Override
            public void returnError(@NotNull MibevelError error) {
                dismissLoadingDialog();
                Toast.makeText(LoginActivity.this, MibevelErrorMessage.getMessage(LoginActivity.this, error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Associa o cliente ao carrinho, obtendo o carrinho antes se ainda não existir
     */
    protected void setClient(final ClientData clientData) {
        showLoadingDialog();
        // Stored before any network call, because both the cart-fetch retry and the addClient
        // callbacks read it.
        userToLogin = clientData;

        // With no cart, one is fetched and setClient runs again with the same client. The
        // recursion stops only when cartManager.getCart() returns non-null.
        if (cartManager.getCart() == null) {
            br.com.mibevel.cart.manager.CartManager.INSTANCE.forceGetCart(new ServiceObserver<Cart>(Cart.class) {
                @Override
                public void onSuccess(Cart response) {
                    setClient(clientData);
                }

                @Override
                public void onError(@NotNull MibevelError error) {
                    dismissLoadingDialog();
                    showError(error);
                }
            });
            return;
        }

        // Pairs the cart id with the client's token; the result goes to addClientReturn, which
        // also handles errors through removeClientReturn.
        AddClient addClient = new AddClient();
        addClient.setCartId(cartManager.getCartId());
        addClient.setToken(clientData.getToken());

        CartService.getInstance(this).addClient(addClient, addClientReturn);
    }

    /**
     * Mostra ou não a senha ao ser solicitado pelo usuário
     */
    private void showPassword() {
        // The caret position is saved before the transformation changes and restored after, so
        // toggling does not move it.
        int selectionEnd = password.getSelectionEnd();
        // From hidden (false), a tap sets the flag to true, shows the "off" icon and plain text;
        // the next tap reverses this.
        if (showPassword) {
            showPassword = false;
            btnShowPassword.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_mostrar_senha_on, null));
            password.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            showPassword = true;
            btnShowPassword.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_mostrar_senha_off, null));
            password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
        password.setSelection(selectionEnd);
    }

/*
 * REQUISIÇÕES E REDIRECIONAMENTOS
 * ============================================  */

    /**
     * Faz o login através do formulário
     */
    private void doNormalLogin() {

        LoginBody body = new LoginBody();
        body.setEmail(username.getText().toString());
        body.setPassword(password.getText().toString());

        // The email is recorded in MibevelConfig.clientEmail and the account manager before the
        // request, so it is kept even if the login fails.
        MibevelConfig.clientEmail = username.getText().toString();

        MibevelAccountManager accountManager = new MibevelAccountManager(this);
        accountManager.addEmail(username.getText().toString());

        showLoadingDialog();
        Methods.hideKeyboard(this, username);
        ClientService.getInstance(this).userLogin(body, new ClientCallback.ClientReturn() {
            @Override
            public void returnSuccess(@NotNull ClientData response) {
                // An unvalidated client goes to ConfirmClientActivity, whose result comes back
                // under RESPONSE_CONFIRM_CLIENT.
                if (response.isValidated()) {
                    setClient(response);
                } else {
                    startConfirmClientActivity(response);
                }
            }

            @Override
            public void returnError(@NotNull MibevelError error) {
                dismissLoadingDialog();
                // Form-login errors appear in a dialog, while external-login errors use a toast.
                showDialogError(MibevelErrorMessage.getMessage(LoginActivity.this, error));
            }
        });
    }

    private void startLoginPin() {
        Intent intent = new Intent(this, LoginPinActivity.class);
        startActivityForResult(intent, RESPONSE_PIN_LOGIN);
    }

    protected void startCreateAccount() {
        // The register module is opened with RESPONSE_REGISTER_CLIENT so its client result lands
        // in onActivityResult.
        RedirectController.redirect(this, ModuleName.REGISTER_CLIENT, RESPONSE_REGISTER_CLIENT, null);
    }

    private void startForgetPassword() {
        Intent intent = new Intent(this, RecoveryPasswordActivity.class);
        startActivityForResult(intent, RESPONSE_RECOVERY_PASSWORD);
    }

    private void startConfirmClientActivity(ClientData clientData) {
        Intent intent = new Intent(getApplicationContext(), ConfirmClientActivity.class);
        // ConfirmClientActivity receives a flag marking the call as from login, plus the client as
        // JSON.
        intent.putExtra("SP_CONFIRM_FROM_LOGIN", true);
        intent.putExtra("clientData", new Gson().toJson(clientData));
        dismissLoadingDialog();
        startActivityForResult(intent, RESPONSE_CONFIRM_CLIENT);
    }

    private void startTinder(ClientData clientData) {
        Intent intent = new Intent(this, BindExternalUserActivity.class);
        // The bind screen gets the social type, 0 for Google or 1 for Facebook, and the returned
        // client as JSON.
        intent.putExtra("type", loginSocialType);
        intent.putExtra("client", new Gson().toJson(clientData));
        dismissLoadingDialog();
        startActivityForResult(intent, RESPONSE_EXTERNAL_BIND);
    }

    /**
     * Opened from removeClientReturn's 4xx branch, which has already dismissed the loading dialog.
     */
    private void startUnlockUser(ClientData client) {
        Intent intent = new Intent(this, BlockedUserActivity.class);
        intent.putExtra("client", new Gson().toJson(client));
        startActivityForResult(intent, RESPONSE_ACCESS_DENIED);
    }

    private void showDialogError(String text) {
        MibevelDialog dg = new MibevelDialog(this, MibevelDialog.Type.ERROR);
        dg.setTitle(R.string.login_fail_title);
        dg.setDescription(text);
        dg.setOkText(R.string.login_fail_positive_button);
        dg.show();
    }

/*
 * CALLBACK'S
 * ============================================  */

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Shared by setClient's addClient call and the blocked-user result path. Errors are delegated
     * to removeClientReturn so both use the same handling.
     */
    final CartCallback.CartReturn addClientReturn = new CartCallback.CartReturn() {
        @Override
        public void returnSuccess(@NotNull Cart response) {
            onCartReturnSuccess(response);
        }

        @Override
        public void returnError(@NotNull MibevelError error) {
            removeClientReturn.returnError(error);
        }
    };

    protected void onCartReturnSuccess(Cart cart) {
        // Both stored credit cards are cleared before the new client's cart and data are saved.
        CardController.getInstance().setCreditCard1(null);
        CardController.getInstance().setCreditCard2(null);
        cartManager.saveCart(cart);
        // userToLogin is non-null here on every path that reaches this method, since setClient
        // sets it first.
        ClientUtil.saveClient(this, userToLogin);
        DeviceUtil.addDevice(this, userToLogin);

        // EMAIL and any other value send the email success event.
        switch (type) {
            case PIN:
                ExternalApis.getInstance().sendLoginWithPinSuccess(userToLogin.getEmail());
                break;
            case FACEBOOK:
                ExternalApis.getInstance().sendLoginWithFacebookSuccess(userToLogin.getEmail());
                break;
            case GOOGLE:
                ExternalApis.getInstance().sendLoginWithGoogleSuccess(userToLogin.getEmail());
                break;
            case EMAIL:
            default:
                ExternalApis.getInstance().sendLoginWithEmailSuccess(userToLogin.getEmail());
                break;
        }

        if (cart.getClient() != null) {
            ExternalApis.getInstance().sendAddClient(cart.getClient());
        }
        dismissLoadingDialog();
        // The welcome toast uses the first name, or the email when there is no first name.
        if (userToLogin.getFirstName() == null) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_welcome, userToLogin.getEmail()), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_welcome, userToLogin.getFirstName()), Toast.LENGTH_LONG).show();
        }

        // Callers started for a result see RESULT_OK only after both login and cart association
        // have succeeded.
        setResult(Activity.RESULT_OK);

        finish();
    }

    /**
     * Handles the removeClient call made after the blocked-user screen returns non-OK, and any
     * addClient error.
     */
    final CartCallback.CartReturn removeClientReturn = new CartCallback.CartReturn() {
        @Override
        public void returnSuccess(@NotNull Cart cart) {
            cartManager.saveCart(cart);
            dismissLoadingDialog();
        }

        @Override
        public void returnError(@NotNull MibevelError error) {
            dismissLoadingDialog();

            // A negative internal code shows the mapped message. An HTTP code from 400 to 499,
            // such as 403, opens the blocked-user screen for userToLogin. Anything else shows a
            // toast only when the error has a message.
            if (error.getCode() < 0) {
                Toast.makeText(LoginActivity.this, MibevelErrorMessage.getMessage(LoginActivity.this, error), Toast.LENGTH_SHORT).show();
            } else if (error.getHttpCode() >= 400 && error.getHttpCode() < 500) {
                startUnlockUser(userToLogin);
            } else {
                if (!TextUtils.isEmpty(error.getMessage())) {
                    showToast(error);
                }
            }
        }
    };

    /**
     * Login route chosen by the user, recorded in the type field and read by onCartReturnSuccess.
     */
    private enum LoginType {
        EMAIL, PIN, FACEBOOK, GOOGLE
    }

}
