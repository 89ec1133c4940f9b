/*
 * Shows a store-configured advertisement image in a modal dialog, at most once per process, and
 * for banners whose display value is 0, not again once that banner's id has been recorded.
 * openStartUpBanner reads the banner from StoreConfig and checks the static flag and the stored
 * id. A Lazy then loads the image with Picasso and, on success, opens the dialog and records the
 * banner id. Pending Lazy objects stay in a static list, which keeps each Picasso target reachable
 * until its callback runs. Banners of type 0 close on an image tap, others through a tinted OK
 * button, and the image shrinks when the shown window is too short.
 */
package br.com.mibevel.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import br.com.mibevel.base.R;
import br.com.mibevel.provider.enumeration.ConfigurationEnum;
import br.com.mibevel.provider.model.AdvertisementsBanner;
import br.com.mibevel.service.singleton.MibevelConfig;
import br.com.mibevel.service.singleton.StoreConfig;
import br.com.mibevel.service.singleton.StoreTheme;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;

/**
 * Tela modal de aviso
 */
public class AdvertisementsBannerDialog extends Dialog {
    /**
     * Holds the id of the last banner that was opened.
     */
    private static final String preferenceStartUpKey = "PREF_START_UP_KEY_INTEGER";
    private ImageView image;
    private AdvertisementsBanner banner;
    /**
     * Natural height of everything in the dialog except the image, measured in init.
     */
    private int othersHeight = 0;
    /**
     * Static, so once a banner config is found it stays true for the process, even if the banner
     * is then skipped or its image fails to load.
     */
    private static boolean appOpen = false;

    private AdvertisementsBannerDialog(@NonNull Context context, AdvertisementsBanner banner, Bitmap bitmap) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_advertisements_banner);

        this.banner = banner;
        image = (ImageView) findViewById(R.id.banner_announce_image);
        image.setImageBitmap(bitmap);

        init();
    }

    /**
     * Same as the bitmap constructor, but with a drawable.
     */
    private AdvertisementsBannerDialog(@NonNull Context context, AdvertisementsBanner banner, Drawable drawable) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_advertisements_banner);

        this.banner = banner;
        image = (ImageView) findViewById(R.id.banner_announce_image);
        image.setImageDrawable(drawable);

        init();
    }

    private void init() {
        if (banner.getType() == 0) {
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        } else {
            Button button = (Button) findViewById(R.id.banner_announce_ok);
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            Drawable wrappedDrawable = DrawableCompat.wrap(button.getBackground());
            // Tints the OK button's background with the theme's primary button color.
            DrawableCompat.setTint(wrappedDrawable, StoreTheme.getInstance(getContext()).getMibevelTheme().getButtonPrimaryColor().getFormattedColor());
        }
        // An unconstrained measure gives the natural heights, so othersHeight is the decor height
        // minus the image height.
        getWindow().getDecorView().measure(View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED);
        othersHeight = getWindow().getDecorView().getMeasuredHeight() - image.getMeasuredHeight();
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // If the shown window squeezed the non-image parts, the image gets the leftover
                // height. With othersHeight 200, a decor of 1000 and an image of 900, 100 < 200,
                // so the image is set to 800.
                if (getWindow().getDecorView().getHeight() - image.getHeight() < othersHeight) {
                    image.getLayoutParams().height = getWindow().getDecorView().getHeight() - othersHeight;
                }
            }
        });
    }


    /**
     * Exibe o banner de abertura uma vez por execução, conforme a configuração da loja
     *
     * @param context Context
     */
    public static void openStartUpBanner(final Context context) {
        final SharedPreferences preferences = MibevelConfig.getOurInstance().getSharedPreferences(context);
        if (appOpen) {
            return;
        }
        if (StoreConfig.getInstance(context).getConfiguration(ConfigurationEnum.advertisementsBanner) != null) {
            // Set before the banner is parsed, so a null banner or a missing image also uses up
            // this process's single chance.
            appOpen = true;
            // A Gson round trip turns the stored configuration object, whatever its runtime shape,
            // into an AdvertisementsBanner.
            final AdvertisementsBanner banner = new Gson().fromJson(
                    new Gson().toJson(StoreConfig.getInstance(context).getConfiguration(ConfigurationEnum.advertisementsBanner)),
                    AdvertisementsBanner.class
            );
            if (banner == null || banner.getImage() == null) return;
            // Display 0 means each banner id is shown only once. The default of -1 lets a banner
            // through when no id has been stored yet.
            if (banner.getDisplay() == 0 &&
                    preferences.getInt(preferenceStartUpKey, -1) == banner.getId()) {
                return;
            }
            // Constructing the Lazy starts the load. The instance registers itself, so no
            // reference is kept here.
            new Lazy(context, banner, new Lazy.OpenCallback() {
                @Override
                public void onOpen() {
                    // The id is recorded only after the image loaded and the dialog was shown.
                    MibevelConfig.getOurInstance().getSharedPreferences(context).edit().putInt(preferenceStartUpKey, banner.getId()).apply();

                }
            });
        }
    }

    public static class Lazy {
        private Context context;
        private Target target;
        /**
         * Strong references to loads still in progress. Each entry is removed in both the success
         * and the failure callback.
         */
        private static ArrayList<Lazy> lazies = new ArrayList<>();

        public Lazy(Context context, final AdvertisementsBanner banner, final OpenCallback callback) {
            lazies.add(this);
            this.context = context;
            target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    lazies.remove(Lazy.this);
                    open(banner, bitmap);
                    if (callback != null) callback.onOpen();
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    // A failed load shows nothing and records no id.
                    lazies.remove(Lazy.this);

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            };
            Picasso.with(this.context)
                    .load(banner.getImage())
                    .into(target);

        }

        private void open(final AdvertisementsBanner banner, Bitmap bitmap) {
            new AdvertisementsBannerDialog(context, banner, bitmap).show();
        }

        private void open(final AdvertisementsBanner banner, Drawable drawable) {
            new AdvertisementsBannerDialog(context, banner, drawable).show();
        }

        public interface OpenCallback {
            void onOpen();
        }
    }


}
