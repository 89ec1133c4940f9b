package br.com.mibevel.base.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import br.com.mibevel.base.cart.CartManager;
import br.com.mibevel.environmentpresenter.EnvironmentCallback;
import br.com.mibevel.environmentpresenter.EnvironmentService;
import br.com.mibevel.provider.enumeration.ConfigurationEnum;
import br.com.mibevel.provider.model.DeliveryWindow;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.model.SetEvent;
import br.com.mibevel.service.singleton.MibevelConfig;
import br.com.mibevel.service.singleton.StoreConfig;
import br.com.mibevel.utils.base.DeviceUtil;
import br.com.mibevel.utils.ui.helper.KeyboardHelper;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * Static helpers shared by the screens: session key, store font, currency and delivery texts,
 * document checks and product events.
 */
public class Methods {
    private static final String KEY_SESSION = "SessionKey";
    private static final String FONT_FOLDER = "fonts";
    private static final String FONT_FILE = "app-font.ttf";
    private static final String KEY_PROFILE_PICTURE = "ProfilePicture_";

    private Methods() {
    }

    /**
     * The session key kept in preferences, or null before setSessionKey has run.
     */
    public static String getSessionKey(Context context) {
        return MibevelConfig.getInstance().getSharedPreferences(context).getString(KEY_SESSION, null);
    }

    /**
     * Creates a new random session key and keeps it, so it stays the same across app starts.
     */
    public static void setSessionKey(Context context) {
        MibevelConfig.getInstance().getSharedPreferences(context).edit()
                .putString(KEY_SESSION, UUID.randomUUID().toString())
                .apply();
    }

    /**
     * Folder of the downloaded store font, inside the app's private files.
     */
    public static File getMibevelFontPath(Context context) {
        return new File(context.getFilesDir(), FONT_FOLDER);
    }

    /**
     * The downloaded store font. The splash does not open the app while it is missing.
     */
    public static File getMibevelFontFile(Context context) {
        return new File(getMibevelFontPath(context), FONT_FILE);
    }

    /**
     * Fetches an image into Picasso's cache without showing it.
     */
    public static void downloadImageForCache(Context context, String url) {
        Picasso.with(context).load(url).fetch();
    }

    /**
     * Drops the stored cart, both the legacy SKU map and the cart module's current cart.
     */
    public static void CleanOrderFormSP(Context context) {
        SharedPreferences.Editor editor = MibevelConfig.getInstance().getSharedPreferences(context).edit();
        editor.putString(CartManager.KEY, null);
        editor.apply();

        new CartManager(context).clearCart();
    }

    /**
     * Sends the device record again, with the push id and the current client.
     */
    public static void checkPushToken(Context context) {
        DeviceUtil.addDevice(context);
    }

    /**
     * Records an event on a product (1 viewed, 8 added to the cart). The reply is not used.
     */
    public static void setEvent(String productId, Context context, int type) {
        SetEvent setEvent = new SetEvent();
        setEvent.setProductId(productId);
        setEvent.setType(type);

        EnvironmentService.getInstance(context).setEvent(setEvent, new EnvironmentCallback.StringReturn() {
            @Override
            public void returnError(@NotNull MibevelError error) {

            }

            @Override
            public void returnSuccess(@NotNull String result) {

            }
        });
    }

    public static void hideKeyboard(Context context, View view) {
        KeyboardHelper.hide(context, view);
    }

    /**
     * Preferences key of the profile picture of the client with that e-mail.
     */
    public static String returnKeyProfilePicture(String email) {
        return KEY_PROFILE_PICTURE + email;
    }

    /**
     * The country of the store's region setting ("pt-BR" gives "BR"), "BR" when it is not set.
     */
    public static String getRegion(Context context) {
        String region = StoreConfig.getInstance(context).getConfigurationString(ConfigurationEnum.region);
        if (TextUtils.isEmpty(region)) {
            return "BR";
        }
        return region.substring(3, 5);
    }

    /**
     * The value as currency of the store's region (pt-BR when not set); for Brazil a space follows
     * the currency sign, so 10 gives "R$ 10,00".
     */
    public static String floatToStringCurrency(Context context, float value) {
        String language = "pt";
        String country = "BR";

        String region = StoreConfig.getInstance(context).getConfigurationString(ConfigurationEnum.region);
        if (!TextUtils.isEmpty(region)) {
            language = region.substring(0, 2);
            country = region.substring(3, 5);
        }

        String text = NumberFormat.getCurrencyInstance(new Locale(language, country)).format(value);

        if (TextUtils.equals(country, "BR") || TextUtils.equals(country, "br")) {
            text = text.replace("$", "$ ");
        }

        return text;
    }

    /**
     * The day of a delivery window start, such as "segunda-feira, 10/06". Windows of the same day
     * give the same text.
     */
    public static String convertDeliveryDate(String date) {
        Date parsed = parseDeliveryDate(date);
        if (parsed == null) return "";
        return new SimpleDateFormat("EEEE, dd/MM", new Locale("pt", "BR")).format(parsed);
    }

    /**
     * The time of a delivery window start or end, as HH:mm.
     */
    public static String convertDeliveryTime(String date) {
        Date parsed = parseDeliveryDate(date);
        if (parsed == null) return "";
        return new SimpleDateFormat("HH:mm", new Locale("pt", "BR")).format(parsed);
    }

    private static Date parseDeliveryDate(String date) {
        if (TextUtils.isEmpty(date)) return null;
        try {
            return new SimpleDateFormat(DeliveryWindow.STRING_TO_DATE, Locale.US).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * The text with its first letter in upper case.
     */
    public static String capitalize(String text) {
        if (TextUtils.isEmpty(text)) return text;
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    /**
     * Height in pixels that the text takes at that text size, wrapped to the screen width.
     */
    public static int getTextViewHeight(Context context, String text, float textSizePx) {
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
        textView.setText(text);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.AT_MOST);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        textView.measure(widthMeasureSpec, heightMeasureSpec);

        return textView.getMeasuredHeight();
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) return false;
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Brazilian individual taxpayer number: 11 digits (a mask is allowed), not all equal, with
     * both check digits right.
     */
    public static boolean isCPF(String cpf) {
        if (cpf == null) return false;
        String digits = cpf.replaceAll("[^0-9]", "");
        if (digits.length() != 11 || digits.matches("(\\d)\\1{10}")) return false;

        return checkDigit(digits, 9, 10) == digits.charAt(9) - '0'
                && checkDigit(digits, 10, 11) == digits.charAt(10) - '0';
    }

    /**
     * Brazilian company taxpayer number: 14 digits (a mask is allowed), not all equal, with both
     * check digits right.
     */
    public static boolean isCNPJ(String cnpj) {
        if (cnpj == null) return false;
        String digits = cnpj.replaceAll("[^0-9]", "");
        if (digits.length() != 14 || digits.matches("(\\d)\\1{13}")) return false;

        int[] weights1 = {5, 4, 3, 2, 9, 8, 7, 6, 5, 4, 3, 2};
        int[] weights2 = {6, 5, 4, 3, 2, 9, 8, 7, 6, 5, 4, 3, 2};

        return cnpjDigit(digits, weights1) == digits.charAt(12) - '0'
                && cnpjDigit(digits, weights2) == digits.charAt(13) - '0';
    }

    /**
     * CPF check digit over the first `count` digits, with weights from `firstWeight` down to 2.
     */
    private static int checkDigit(String digits, int count, int firstWeight) {
        int sum = 0;
        for (int i = 0; i < count; i++) {
            sum += (digits.charAt(i) - '0') * (firstWeight - i);
        }
        int rest = (sum * 10) % 11;
        return rest == 10 ? 0 : rest;
    }

    private static int cnpjDigit(String digits, int[] weights) {
        int sum = 0;
        for (int i = 0; i < weights.length; i++) {
            sum += (digits.charAt(i) - '0') * weights[i];
        }
        int rest = sum % 11;
        return rest < 2 ? 0 : 11 - rest;
    }
}
