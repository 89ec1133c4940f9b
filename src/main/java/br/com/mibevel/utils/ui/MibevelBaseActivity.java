/*
 * Base activity that gives screens a shared loading dialog, toast notifications, error toasts and
 * a themed toolbar. setContentView looks for R.id.toolbar in the inflated layout, installs it as
 * the support action bar, shows the store logo and tints items with StoreTheme's navigation bar
 * colour. The toolbar methods do nothing when no toolbar was found, so they depend on
 * setContentView having run. The dialog and the toast are each built once and reused, and both are
 * cancelled in onDestroy. Static helpers let code holding a plain Activity reach these features.
 */
package br.com.mibevel.utils.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.service.singleton.MibevelConfig;
import br.com.mibevel.service.singleton.StoreTheme;
import br.com.mibevel.utils.ui.dialog.MibevelProgressDialog;
import br.com.mibevel.utils.ui.dialog.MibevelToastNotification;
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface;
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface;
import br.com.mibevel.utils.ui.interfaces.MibevelToastInterface;

import java.util.ArrayList;
import java.util.List;

public abstract class MibevelBaseActivity extends AppCompatActivity implements
        LoadingDialogInterface,
        ErrorHandlerInterface,
        MibevelToastInterface{
    private static final String LOG_TAG = "MibevelBaseActivity";
    /**
     * Built on first show and reused; dismissLoadingDialog cancels it without discarding it.
     */
    private MibevelProgressDialog loading = null;
	/**
	 * One notification per activity, cancelled and refilled on each showToast call.
	 */
	private MibevelToastNotification toast = null;
	protected Toolbar toolbar;

    /**
     * Lets inner classes such as the posted Runnable reach the activity as a Context.
     */
    protected Context getContext(){
        return this;
    }

    /**
     * The static helpers only act on a MibevelBaseActivity; for any other activity they log the
     * error, print a stack trace and do nothing else.
     */
    public static void showLoadingDialog(Activity activity){
        if(activity instanceof MibevelBaseActivity){
            ((MibevelBaseActivity) activity).showLoadingDialog();
        }else{
            Log.e(LOG_TAG, "Activity passada não extende a MibevelBaseActivity");
            new Exception().printStackTrace();
        }
    }

    public static void showLoadingDialog(Activity activity, String message){
        if(activity instanceof MibevelBaseActivity){
            ((MibevelBaseActivity) activity).showLoadingDialog(message);
        }else{
            Log.e(LOG_TAG, "Activity passada não extende a MibevelBaseActivity");
            new Exception().printStackTrace();
        }
    }

    public static void dissmissLoadingDialog(Activity activity){
        if(activity instanceof MibevelBaseActivity){
            ((MibevelBaseActivity) activity).dismissLoadingDialog();
        }else{
            Log.e(LOG_TAG, "Activity passada não extende a MibevelBaseActivity");
            new Exception().printStackTrace();
        }
    }

	/**
	 * The message given to the constructor is used only when the dialog is first built; an empty
	 * message shows R.string.default_loading_message.
	 */
	public void showLoadingDialog(String message) {
		if (loading == null) {
			loading = new MibevelProgressDialog(this, message);
			loading.setCancelable(false);
			loading.setIndeterminate(true);
			loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			if(loading.getWindow() != null)
				loading.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}

		// An already visible dialog only has its text changed, so repeated calls never stack
		// dialogs.
		if (loading.isShowing()) {
			loading.setText(TextUtils.isEmpty(message) ? getString(R.string.default_loading_message) : message);
		} else {
			loading.show(TextUtils.isEmpty(message) ? getString(R.string.default_loading_message) : message);
		}
	}

    protected void showLoadingDialog() {
        showLoadingDialog(getResources().getString(R.string.default_loading_message));
    }

    public void dismissLoadingDialog() {
        if (loading != null) loading.cancel();
    }

    @Override
    protected void onDestroy() {
        // Cancelling both before super.onDestroy keeps them from staying attached to a finished
        // activity.
        if (loading != null) loading.cancel();
		if (toast != null) toast.cancel();
        super.onDestroy();
    }

	@Override
	public void setContentView(@LayoutRes int layoutResID) {
		super.setContentView(layoutResID);

		// Looked up after super.setContentView because the views exist only once the layout is
		// inflated.
		this.toolbar = (Toolbar) findViewById(R.id.toolbar);

		if(toolbar!=null) {

			setSupportActionBar(this.toolbar);

			ImageView logo = getLogo();

			if (logo != null) {

				// A store logo id of zero or less falls back to the app's default logo drawable.
				if (MibevelConfig.getInstance().getStoreLogoId() <= 0)
					logo.setImageResource(R.drawable.logo);
				else
					logo.setImageResource(MibevelConfig.getInstance().getStoreLogoId());

				// The logo starts visible; setTitle hides it once a non-empty title is set.
				logo.setVisibility(View.VISIBLE);
			}

			updateColor();
		}
	}

	protected Toolbar getToolbar() {
		return this.toolbar;
	}

	private ImageView getLogo(){
		if(this.toolbar==null) return null;

		return (ImageView) this.toolbar.findViewById(R.id.toolbar_logo);
	}

	//region toolbar color
	@Nullable
	protected Drawable tintNavigationIcon(@Nullable Drawable drawable){
		// mutate() gives this drawable its own state, so the tint does not spread to other
		// drawables loaded from the same resource. SRC_IN keeps the icon's shape and replaces its
		// colour.
		if(drawable==null) return null;
		Drawable returns = drawable.mutate();
		returns.setColorFilter(
				StoreTheme.getInstance(MibevelBaseActivity.this)
					.getMibevelTheme()
					.getNavigationBarItensColor()
					.getFormattedColor(),
				PorterDuff.Mode.SRC_IN
		);
		return returns;
	}

	public void tintNavigationIcon(@Nullable MenuItem item) {
		if (item == null) {
			return;
		}

		item.setIcon(tintNavigationIcon(item.getIcon()));
	}

	protected void updateColor(){
		if(this.toolbar == null) return;
		ToolbarColorizeHelper.colorizeToolbar(
				this.toolbar,
				StoreTheme.getInstance(this)
						.getMibevelTheme()
						.getNavigationBarItensColor()
						.getFormattedColor(),
				this);
	}

	protected void updateActionTextColor(){
		if(this.toolbar == null) return;
		// Posted so the loop runs on a later pass of the main thread, after the current code
		// returns, when menu views added meanwhile exist.
		toolbar.post(new Runnable() {
			@Override public void run() {
				int i;
				for(i=0;i<toolbar.getChildCount(); i++){
					View view = toolbar.getChildAt(i);
					// Only TextView children of the ActionMenuView, that is menu items shown as
					// text, are recoloured; icon items are left alone.
					if(view instanceof ActionMenuView){
						int j;
						for(j=0; j<((ActionMenuView)view).getChildCount(); j++){
							View innerView = ((ActionMenuView) view).getChildAt(j);
							if(innerView instanceof TextView) {
								((TextView) innerView).setTextColor(
										StoreTheme.getInstance(MibevelBaseActivity.this.getContext())
												.getMibevelTheme()
												.getNavigationBarItensColor()
												.getFormattedColor());
							}
						}
					}
				}
			}
		});
	}

	public void updateToolbarBackButtonColor() {
		if (toolbar == null)
			return;

		for (int i = 0; i < toolbar.getChildCount(); i++) {
			View view = toolbar.getChildAt(i);
			// Every ImageButton directly under the toolbar, such as the up button, gets the theme
			// colour filter.
			if (view instanceof ImageButton) {
				ImageButton imageButton = (ImageButton) view;
				imageButton.setColorFilter(
						StoreTheme.getInstance(this)
								.getMibevelTheme()
								.getNavigationBarItensColor()
								.getFormattedColor());
			}
		}

	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);

		ImageView logo = getLogo();

		if(logo == null)
			return;

		// The logo stands in for the title: it is shown when the title is null or empty and hidden
		// otherwise.
		if(title==null || title.toString().isEmpty())
			logo.setVisibility(View.VISIBLE);
		else
			logo.setVisibility(View.GONE);

	}

	/**
	 * Unlike the CharSequence overload, this one hides the logo without checking whether the
	 * resource text is empty.
	 */
	@Override
	public void setTitle(int titleId) {
		ImageView logo = getLogo();
		if (logo != null)
			logo.setVisibility(View.GONE);

		super.setTitle(titleId);
	}
	//endregion

	//region navigation
	public void setDisplayHomeAsUpEnabled(boolean displayHomeAsUpEnabled) {
		// Does nothing without a support action bar, so it must follow setContentView; updateColor
		// then tints the newly shown up arrow.
		ActionBar actionBar = getSupportActionBar();

		if(actionBar!=null) {
			actionBar.setDisplayHomeAsUpEnabled(displayHomeAsUpEnabled);
			updateColor();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home (up) button simply finishes the activity instead of navigating to a parent
		// screen.
		switch(item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	//endregion

    //region Error Interface
    @Override
    public void showError(@NonNull MibevelError error) {

        // A non-empty message is shown as is; otherwise the code decides. Codes below -1000 show
        // nothing, -2 shows the no-connection text, and any other code shows the unexpected-error
        // text. For example, an empty message with code -2 gives the no-connection toast.
        if(!TextUtils.isEmpty(error.getMessage())){
            Toast.makeText(this, error.getMessage(), Toast.LENGTH_SHORT).show();
        }else {
            if (error.getCode() < -1000) {
                return;
            }
            if (error.getCode() != -2) Toast.makeText(
                    this,
                    getString(R.string.error_message_unexpected),
                    Toast.LENGTH_SHORT).show();
            else Toast.makeText(
                    this,
                    getString(R.string.error_message_no_connection),
                    Toast.LENGTH_SHORT).show();
        }
    }
    //endregion

	//region Toasts interface
	@Override
	public void showToast(@NonNull MibevelError error) {
		// Cancelling the previous notification before refilling it makes a new message replace any
		// one still shown.
		if (toast == null)
			toast = new MibevelToastNotification(getContext());
		else
			toast.cancel();

		toast.setMessage(error);
		toast.show();
	}

	@Override
	public void showToast(@NonNull List<? extends MibevelError> errors) {
		if (toast == null)
			toast = new MibevelToastNotification(getContext());
		else
			toast.cancel();

		// Builds a new List<MibevelError> from the wildcard list before passing it on.
		List<MibevelError> errorList = new ArrayList<>();
		errorList.addAll(errors);

		toast.setMessages(errorList);
		toast.show();
	}

	/**
	 * These static counterparts of showToast follow the same rule as the helpers above: only a
	 * MibevelBaseActivity is served.
	 */
	public static void showToast(Activity activity, MibevelError error){
		if(activity instanceof MibevelBaseActivity){
			((MibevelBaseActivity) activity).showToast(error);
		}else{
			Log.e(LOG_TAG, "Activity passada não extende a MibevelBaseActivity");
			new Exception().printStackTrace();
		}
	}
	public static void showToast(Activity activity, List<MibevelError> errors){
		if(activity instanceof MibevelBaseActivity){
			((MibevelBaseActivity) activity).showToast(errors);
		}else{
			Log.e(LOG_TAG, "Activity passada não extende a MibevelBaseActivity");
			new Exception().printStackTrace();
		}
	}
	//endregion

}
