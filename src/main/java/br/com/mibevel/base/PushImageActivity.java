/*
 * Shows one image full-screen for a redirect received as JSON in the REDIRECT intent extra. The
 * redirect's title becomes the toolbar title, and Picasso loads its content URL into a
 * TouchImageView. The toolbar takes its colour from the store theme on create and whenever focus
 * returns, and the up arrow finishes the activity.
 */
package br.com.mibevel.base;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import br.com.mibevel.base.apis.ExternalApis;
import br.com.mibevel.base.widget.TouchImageView;
import br.com.mibevel.provider.model.Redirect;
import br.com.mibevel.service.singleton.StoreTheme;
import br.com.mibevel.utils.ui.ToolbarColorizeHelper;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

/**
 * PushImageActivity.java
 * purpose: Create the image push activity to full visualizations
 */
public class PushImageActivity extends AppCompatActivity {

    /**
     * Extra key whose value is a Redirect serialized as JSON.
     */
    public static String REDIRECT = "redirect";
    private Redirect redirect;
    private TouchImageView pushImage;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_push);

        pushImage = (TouchImageView) findViewById(R.id.pushImage);
        Gson json = new Gson();
        // Decoded with Gson; its title and content URL are read from it below.
        redirect = json.fromJson(getIntent().getStringExtra(REDIRECT), Redirect.class);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        ToolbarColorizeHelper.colorizeToolbar(toolbar,
                StoreTheme.getInstance(this).getMibevelTheme().getNavigationBarItensColor().getFormattedColor(), this);
        setSupportActionBar(toolbar);
        setTitle(redirect.getTitle());
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // A placeholder shows while loading; fit with centerInside scales the image to the view's
        // size, keeping its aspect ratio without cropping.
        Picasso.with(this).load(redirect.getContentUrl())
                .placeholder(R.drawable.loading_image)
                .centerInside()
                .fit()
                .into(pushImage);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics are set up on each resume and released in onPause.
        ExternalApis.getInstance().initialize(this);
        ExternalApis.getInstance().sendScreen(this, getString(R.string.PushImageScreenName));
    }

    @Override
    protected void onPause() {
        super.onPause();
        ExternalApis.getInstance().dispose(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so only the up arrow appears.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The up arrow closes this screen.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Colours the toolbar again whenever the window regains focus.
        if (hasFocus)
            ToolbarColorizeHelper.colorizeToolbar(toolbar,
                    StoreTheme.getInstance(this).getMibevelTheme().getNavigationBarItensColor().getFormattedColor(), this);
        super.onWindowFocusChanged(hasFocus);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
