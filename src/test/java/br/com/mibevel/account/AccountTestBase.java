package br.com.mibevel.account;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import br.com.mibevel.StartedAppTestBase;
import br.com.mibevel.controller.enumeration.ModuleName;
import br.com.mibevel.provider.model.ConfigurationItem;
import br.com.mibevel.provider.model.StorePreference;
import br.com.mibevel.redirect.RedirectController;
import br.com.mibevel.service.singleton.Cache;
import br.com.mibevel.service.singleton.StoreConfig;
import br.com.mibevel.utils.base.ClientUtils;
import br.com.mibevel.utils.ui.widget.MibevelAutoCompleteTextView;

/** The app started onto its home against the backend stand-in; the helpers a person's hands would be. */
public abstract class AccountTestBase extends StartedAppTestBase {

    /** Opens a module from the current screen, as the app's menus do. */
    protected <T extends Activity> T open(ModuleName module, Object param, Class<T> screen) {
        RedirectController.redirect(host.current(), module, param);
        return host.runUntil(screen, 30000);
    }

    /** A store setting as the store's configuration would give it (kept with the store preference). */
    protected static void setting(String key, Object value) {
        StorePreference preference = new Cache().getStorePreference();
        ConfigurationItem item = new ConfigurationItem();
        item.setKey(key);
        item.setValue(value);
        preference.getConfiguration().add(item);
        new Cache().saveStorePreference(preference);
        StoreConfig.INSTANCE.updateConfig(preference);
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        host.run(1500);
    }

    /** The error a field shows; the app's own fields keep it for their own popup, not in getError(). */
    protected static CharSequence error(Activity activity, int id) {
        TextView field = activity.findViewById(id);
        if (field instanceof MibevelAutoCompleteTextView) {
            try {
                java.lang.reflect.Field error = MibevelAutoCompleteTextView.class.getDeclaredField("mError");
                error.setAccessible(true);
                return (CharSequence) error.get(field);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        return field.getError();
    }

    /** Clicks the view showing that text (or its nearest clickable parent) in the screen or its dialog. */
    protected void clickText(String text) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.view.View view = dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), text) : null;
        if (view == null) view = find(host.current().getWindow().getDecorView(), text);
        if (view == null) throw new AssertionError("no view shows " + text + " in " + host.describe(host.current()));
        while (!view.isClickable() && view.getParent() instanceof android.view.View) view = (android.view.View) view.getParent();
        view.performClick();
        host.run(1500);
    }

    /**
     * Logs the client in through the app's own login call and keeps the client as a log-in does once the
     * cart has taken it (the cart part of that job is left aside here).
     */
    protected void loggedIn(String email, String password) {
        br.com.mibevel.provider.model.LoginBody body = new br.com.mibevel.provider.model.LoginBody();
        body.setEmail(email);
        body.setPassword(password);
        br.com.mibevel.clientpresenter.ClientService.getInstance(host.current()).userLogin(body, new br.com.mibevel.clientpresenter.ClientCallback.ClientReturn() {
            @Override
            public void returnSuccess(br.com.mibevel.provider.model.ClientData client) {
                ClientUtils.save(client);
            }

            @Override
            public void returnError(br.com.mibevel.provider.model.MibevelError error) {
                throw new AssertionError(error.getMessage());
            }
        });
        host.run(1500);
        assertNotNull(ClientUtils.get());
    }

    /** The texts of the dialog on top, as a person reads them. */
    protected static String dialogTexts() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? "" : texts(dialog.getWindow().getDecorView());
    }

    private static String texts(android.view.View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder out = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) out.append(texts(group.getChildAt(i)));
        }
        return out.toString();
    }

    /** The PIN of the last message the stand-in "mailed" to that address. */
    protected static String lastPin(String email) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://mail.example/inbox?email=" + URLEncoder.encode(email, "UTF-8")).openConnection();
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            JsonArray box = new JsonParser().parse(scanner.next()).getAsJsonArray();
            return box.get(box.size() - 1).getAsJsonObject().get("Pin").getAsString();
        }
    }
}
