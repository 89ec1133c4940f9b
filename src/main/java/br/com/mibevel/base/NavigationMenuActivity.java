/*
 * Wraps every subclass screen in a shared navigation drawer. onCreate inflates the drawer layout,
 * wires the header views, theme colours and the drawer toggle, and reroutes setContentView so a
 * subclass layout lands inside the container frame. On each resume the header is refreshed from
 * the stored client, and the menu list is rebuilt from the store's navigation configuration,
 * filtered and sorted, then handed to the adapter. A tapped menu entry closes the drawer and
 * passes its redirect to RedirectEvaluator. A tap on the header opens the profile or the login
 * screen. A badge subscriber registered with EventBus for the activity's lifetime refreshes the
 * adapter's badges on the main thread.
 */
package br.com.mibevel.base;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.mibevel.base.adapter.NavigationMenuAdapter;
import br.com.mibevel.base.event.BadgeNotify;
import br.com.mibevel.base.interfaces.NavigationMenuInterface;
import br.com.mibevel.base.utils.ClientUtil;
import br.com.mibevel.base.utils.Methods;
import br.com.mibevel.controller.enumeration.ModuleName;
import br.com.mibevel.provider.enumeration.ConfigurationEnum;
import br.com.mibevel.provider.model.ClientData;
import br.com.mibevel.provider.model.CustomMenu;
import br.com.mibevel.provider.model.CustomMenuItem;
import br.com.mibevel.provider.model.Redirect;
import br.com.mibevel.redirect.RedirectController;
import br.com.mibevel.redirect.utils.RedirectEvaluator;
import br.com.mibevel.service.singleton.MibevelConfig;
import br.com.mibevel.service.singleton.StoreConfig;
import br.com.mibevel.service.singleton.StoreTheme;
import br.com.mibevel.utils.ui.MibevelBaseActivity;

import com.squareup.picasso.Picasso;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class  NavigationMenuActivity extends
		MibevelBaseActivity implements NavigationMenuAdapter.Listener, NavigationMenuInterface {
	protected FrameLayout activity_container;
	protected DrawerLayout navigation_drawer;
	private NavigationView navigationView;
	private ActionBarDrawerToggle toggle;
	private NavigationMenuAdapter navigationAdapter;
	private TextView navigationHeaderUserName;
	private TextView navigationHeaderGreeting;
	private ImageView profileImage;

	/**
	 * A separate anonymous subscriber, so EventBus does not need to scan the activity. It is
	 * registered in onCreate before the adapter exists and unregistered in onDestroy, hence the
	 * null check on the adapter.
	 */
	private final Object badgeUpdate = new Object() {
		@Subscribe(threadMode = ThreadMode.MAIN)
		public void onEvent(BadgeNotify event) {
			if (navigationAdapter != null)
				navigationAdapter.notifyBadgeChanged();
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Calls super directly because this class overrides setContentView to inflate into
		// activity_container, which is still null at this point.
		super.setContentView(R.layout.activity_navigation_menu);
		
		setTitle(null);

		EventBus.getDefault().register(badgeUpdate);

		navigation_drawer = (DrawerLayout) findViewById(R.id.nav_menu_drawer);

		activity_container = (FrameLayout) findViewById(R.id.activity_container);

		RecyclerView recyclerView = (RecyclerView)findViewById(R.id.nav_menu_list);

		View headerMenuContainer = findViewById(R.id.nav_menu_header_container);
		navigationHeaderGreeting = (TextView) headerMenuContainer.findViewById(R.id.nav_menu_header_greeting);
		navigationHeaderUserName = (TextView) headerMenuContainer.findViewById(R.id.nav_menu_header_user_name);
		profileImage = (ImageView) headerMenuContainer.findViewById(R.id.nav_menu_profile_image);

		navigationView = (NavigationView)findViewById(R.id.nav_menu_nav_view);

		int colorWhite = ContextCompat.getColor(this, R.color.whiteColor);

		int navigationDrawerColor = (getResources().getBoolean(R.bool.MIBEVEL_USE_BLACK_COLOR_IN_NAVIGATION_MENU)?ContextCompat.getColor(this, R.color.blackColor):colorWhite);

		navigationView.setBackgroundColor(navigationDrawerColor);

		profileImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openProfileOrLogin();
			}
		});

		headerMenuContainer.findViewById(R.id.nav_menu_header_text_area).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openProfileOrLogin();
			}
		});

		// getToolbar() comes from the base activity, and the drawer must already be looked up, so
		// this must stay after the findViewById calls above.
		toggle = new ActionBarDrawerToggle(this,
				navigation_drawer,
				getToolbar(),
				R.string.navigation_drawer_open,
				R.string.navigation_drawer_close);
		navigation_drawer.setDrawerListener(toggle);
		toggle.syncState();

		updateColor();

		// The header background comes from the store theme, not from resources: the secondary
		// button colour when the flag is set, otherwise the primary one.
		if (getResources().getBoolean(R.bool.MIBEVEL_USE_SECONDARY_COLOR_IN_MENU_HEADER)) {
            headerMenuContainer.setBackground(new ColorDrawable(StoreTheme.getInstance(this).getMibevelTheme().getButtonSecondaryColor().getFormattedColor()));
        } else {
            headerMenuContainer.setBackground(new ColorDrawable(StoreTheme.getInstance(this).getMibevelTheme().getButtonPrimaryColor().getFormattedColor()));
        }

		updateClientInformation();

		if (StoreConfig.getInstance(this).getConfigurationBoolean(ConfigurationEnum.hideLoginButtonOnMainMenu) || getResources().getBoolean(R.bool.MIBEVEL_DISABLE_LOGIN)) {
			headerMenuContainer.findViewById(R.id.nav_menu_header_text_area).setVisibility(View.GONE);
		}

		// Disabling login also swaps the profile picture for the launcher icon, so there is
		// nothing to tap for profile or login.
		if (StoreConfig.getInstance(this).getConfigurationBoolean(ConfigurationEnum.useAppIconAsProfileIcon) || getResources().getBoolean(R.bool.MIBEVEL_DISABLE_LOGIN)) {
			profileImage.setVisibility(View.GONE);
			findViewById(R.id.nav_menu_app_icon).setVisibility(View.VISIBLE);
			((ImageView)findViewById(R.id.nav_menu_app_icon)).setImageResource(R.mipmap.ic_launcher);
		}

		// Starts with an empty list; the real entries are supplied in onResume through getMenu().
		navigationAdapter = new NavigationMenuAdapter(this, this, new ArrayList<CustomMenuItem>());

		recyclerView.setHasFixedSize(true);
		// This layout manager refuses vertical scrolling, so the list itself never scrolls.
		recyclerView.setLayoutManager(new LinearLayoutManager(this) {
			@Override
			public boolean canScrollVertically() {
				return false;
			}
		});
		
		recyclerView.setAdapter(navigationAdapter);
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(badgeUpdate);
		navigationAdapter.dispose();
		super.onDestroy();
	}

	@Override
	public void setContentView(@LayoutRes int layoutResID) {
		// Subclass layouts are inflated into the drawer's content frame. This only works after
		// this class's onCreate has run, so subclasses must call super.onCreate before
		// setContentView.
		LayoutInflater.from(this).inflate(layoutResID, activity_container, true);
	}

	/**
	 * The first section's items become top-level entries. Items are dropped when they have a null
	 * order, a redirect of type 10 (the type openProfileOrLogin checks), type 14 while
	 * disableAppLocalization is set, or a redirect that RedirectEvaluator does not enable. The
	 * rest are sorted by their natural ordering. Each later section then adds one entry, carrying
	 * its icon, title and redirect, if at least one of its items is enabled. Example: first
	 * section [A, B with null order], section 2 all disabled, section 3 with one enabled item
	 * gives [A, section-3 entry]. No sections gives an empty list.
	 */
	private List<CustomMenuItem> getMenu(){

		CustomMenu customMenu = StoreConfig.getInstance(this).getNavigationMenu();
		
		if (customMenu.getSections().size() > 0){

			List<CustomMenuItem> items = customMenu.getSections().get(0).getItems();
			
			// Removal goes through the iterator, so the list can shrink while it is being walked.
			for (Iterator<CustomMenuItem> iterator = items.iterator(); iterator.hasNext(); ) {
				CustomMenuItem next = iterator.next();
				if (next.getOrder() == null
						|| next.getRedirect().getType() == 10) {
					iterator.remove();
				} else if (next.getRedirect().getType() == 14 && StoreConfig.getInstance(this).getConfigurationBoolean(ConfigurationEnum.disableAppLocalization)){
					iterator.remove();
				} else if (!RedirectEvaluator.INSTANCE.isEnabled(this, next.getRedirect())) {
					iterator.remove();
				}
			}

			Collections.sort(items);

			// Starts at 1 because section 0 was already expanded into individual items above.
			for (int i=1;i<customMenu.getSections().size();i++){

				boolean hasSomeItemSectionEnabled = false;

				for (CustomMenuItem item : customMenu.getSections().get(i).getItems()){
					if (item.getRedirect() != null && RedirectEvaluator.INSTANCE.isEnabled(this, item.getRedirect())) {
						hasSomeItemSectionEnabled = true;
						break;
					}
				}
				
				if (hasSomeItemSectionEnabled) {
					CustomMenuItem customMenuSection = new CustomMenuItem();
					customMenuSection.setIcon(customMenu.getSections().get(i).getIcon());
					customMenuSection.setName(customMenu.getSections().get(i).getTitle());
					customMenuSection.setRedirect(customMenu.getSections().get(i).getRedirect());

					items.add(customMenuSection);
				}
			}

			return items;
		}
		else
			return new ArrayList<>();
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateClientInformation();
		// Rebuilt on every resume so that login state and configuration changes made on other
		// screens show up.
		navigationAdapter.setNavigationMenuList(getMenu());
		updateMenuItems();
	}

	@Override
	public void onBackPressed() {
		if (isNavigationDrawerOpen()) {
			closeNavigationDrawer();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (toggle.onOptionsItemSelected(item)) {
            return true;
        }
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRedirectClick(@NonNull Redirect redirect) {
		closeNavigationDrawer();
		RedirectEvaluator.INSTANCE.evaluate(this, redirect);
	}

	public void updateMenuItems() {
		navigationAdapter.notifyDataSetChanged();
	}

	/**
	 * Closes the drawer first. It does nothing further if the current screen was already opened by
	 * a type-10 redirect. Otherwise a non-empty client token means the user is logged in and goes
	 * to the profile; anyone else goes to login.
	 */
	protected void openProfileOrLogin() {
		ClientData client = ClientUtil.getClient(this);

		closeNavigationDrawer();

		if (isOpenByThatRedirect(new Redirect(10))) {
			return;
		}

		if (client != null && !TextUtils.isEmpty(client.getToken())) {
			RedirectController.redirect(this, ModuleName.PROFILE);
		} else {
			RedirectController.redirect(this, ModuleName.LOGIN, true);
		}
	}

	/**
	 * Fills the header only for a client with a non-empty token; otherwise the previous texts and
	 * picture are left untouched. With a first name, the greeting string wraps the name and the
	 * e-mail becomes the subtitle. Without one, the e-mail is the main line and the subtitle is
	 * blanked.
	 */
	private void updateClientInformation() {
		ClientData client = ClientUtil.getClient(this);

		if (client != null && !TextUtils.isEmpty(client.getToken())) {

			if (client.getFirstName() != null && !client.getFirstName().isEmpty()) {
				navigationHeaderUserName.setText(getResources().getString(R.string.greeting_navigation_header, client.getFirstName()));
				navigationHeaderGreeting.setText(client.getEmail());
			} else {
				navigationHeaderUserName.setText(client.getEmail());
				navigationHeaderGreeting.setText("");
			}

			SharedPreferences sharedPreferences = MibevelConfig.getInstance().getSharedPreferences(this);

			// The picture path is stored in shared preferences under a key derived from the
			// e-mail. An empty path leaves the current image in place.
			String picturePath = sharedPreferences.getString(Methods.returnKeyProfilePicture(client.getEmail()), "");

			if (TextUtils.isEmpty(picturePath)) {
				return;
			}

			// A locally stored picture is named after the client's e-mail; anything else is a remote URL
			if (TextUtils.equals(picturePath, client.getEmail() + "_profile.jpg")) {
				try {
				    // Reads from the app's private files; the stream is closed in the finally
				    // block even if decoding throws.
				    FileInputStream stream = openFileInput(client.getEmail() + "_profile.jpg");
				    try {
				        Bitmap imagePath = BitmapFactory.decodeStream(stream);
				        profileImage.setImageBitmap(imagePath);
				    } finally {
				        stream.close();
				    }

				} catch (Exception e) {
					Log.e(getLocalClassName(), "Não foi possível obter a imagem de perfil. " + e.getMessage());
				}
			} else {
				// Picasso loads the remote picture asynchronously into the header view.
				Picasso.with(this)
						.load(picturePath)
						.into(profileImage);
			}
		}
	}

	/**
	 * Disabling locks the drawer closed and hides the hamburger icon. The toolbar's navigation
	 * icon then acts as back; enabling clears that listener again.
	 */
	protected void setNavigationDrawerEnabled(boolean enabled) {
		navigation_drawer.setDrawerLockMode(enabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

		toggle.setDrawerIndicatorEnabled(enabled);

		if (!enabled) {
			toggle.setToolbarNavigationClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		} else {
			toggle.setToolbarNavigationClickListener(null);
		}
	}

	public boolean isNavigationDrawerOpen() {
		return navigation_drawer.isDrawerOpen(Gravity.START);
	}

	public void closeNavigationDrawer() {
		// Checks first so that closeDrawer is only requested for a drawer that is actually open.
		if (navigation_drawer.isDrawerOpen(Gravity.START)) {
			navigation_drawer.closeDrawer(Gravity.START);
		}
	}
}
