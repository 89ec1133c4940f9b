package br.com.mibevel.base;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import br.com.mibevel.base.utils.ToolbarActivityHelper;
import br.com.mibevel.browser.presentation.browser.InAppBrowserFragment;
import br.com.mibevel.provider.model.CustomPage;
import br.com.mibevel.provider.model.Html;
import br.com.mibevel.provider.model.StorePreference;
import br.com.mibevel.service.singleton.Cache;

/**
 * A page of content from the store preference (Global.CustomPages), chosen by the extra
 * "CUSTOM_ID": its title in the toolbar and its HTML content in the in-app browser. Without that
 * extra, or with an id the cached store preference does not hold, the screen closes.
 */
public class CustomPageActivity extends ToolbarActivityHelper implements InAppBrowserFragment.HandleCustomUriListener {

    public static final String EXTRA_CUSTOM_ID = "CUSTOM_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_page);

        setDisplayHomeAsUpEnabled(true);

        CustomPage page = getIntent().hasExtra(EXTRA_CUSTOM_ID)
                ? findPage(getIntent().getIntExtra(EXTRA_CUSTOM_ID, 0))
                : null;

        if (page == null) {
            finish();
            return;
        }

        setTitle(page.getTitle());

        // On a re-creation the fragment manager has already restored the page.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.custom_page_container,
                            InAppBrowserFragment.Companion.newInstance(new Html(page.getContent() == null ? "" : page.getContent())))
                    .commit();
        }
    }

    @Nullable
    private CustomPage findPage(int id) {
        StorePreference storePreference = new Cache().getStorePreference();
        if (storePreference == null
                || storePreference.getGlobal() == null
                || storePreference.getGlobal().getCustomPages() == null) {
            return null;
        }

        for (CustomPage page : storePreference.getGlobal().getCustomPages()) {
            if (page.getId() == id) return page;
        }
        return null;
    }

    @Override
    public void handleCustomUri(@NonNull Uri customUri) {
        //no-op - nothing to handle
    }
}
