/*
 * start() puts the magazine id, issue and date range into the intent, and onCreate reads them back
 * to fill the toolbar and request the pages by id through API. On success the pager gets a
 * FragmentStatePagerAdapter over the returned pages. On failure API shows the error with a
 * try-again action, which repeats the request with the last flag set to false.
 */
package br.com.mibevel.store.polishop.magazine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import br.com.mibevel.store.R;
import br.com.mibevel.store.polishop.magazine.classes.API;
import br.com.mibevel.store.polishop.magazine.model.MagazinePage;

import java.util.ArrayList;

/**
 * Reader of one magazine: its pages, one MagazinePageFragment each, in a pager. The issue is the
 * title and the date range the subtitle.
 */
public class MagazineActivity extends AppCompatActivity {
    /**
     * These keys are private, so other classes pass the values through start().
     */
    private static final String MAGAZINE_ID = "MAGAZINE_ID";
    private static final String MAGAZINE_ISSUE = "MAGAZINE_ISSUE";
    private static final String MAGAZINE_DATE_RANGE = "MAGAZINE_DATE_RANGE";
    private ViewPager mViewPager;
    private int mMagazineId;

    public static void start(Context context, int id, String issue, String dateRange) {
        Intent intent = new Intent(context, MagazineActivity.class);
        intent.putExtra(MAGAZINE_ID, id);
        intent.putExtra(MAGAZINE_ISSUE, issue);
        intent.putExtra(MAGAZINE_DATE_RANGE, dateRange);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_magazine);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra(MAGAZINE_ISSUE));
        getSupportActionBar().setSubtitle(getIntent().getStringExtra(MAGAZINE_DATE_RANGE));

        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        // A missing id reads as 0, and that 0 is still sent to API.request.
        mMagazineId = getIntent().getIntExtra(MAGAZINE_ID, 0);
        // The pages of an issue do not change, so the cache goes first, as for the list.
        API.request(mMagazineId, mRequestMagazinePagesListener, true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Because the listener is a field, it already exists when onCreate sends the first request,
     * and the retry listener reuses it.
     */
    private final API.RequestMagazinePagesListener mRequestMagazinePagesListener = new API.RequestMagazinePagesListener() {
        @Override
        public void onSuccess(final ArrayList<MagazinePage> pages) {
            // FragmentStatePagerAdapter creates page fragments on demand and may drop ones that
            // are off screen, so getItem can run again for the same position; the adapter keeps
            // the pages list it was given.
            mViewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
                @Override
                public Fragment getItem(int position) {
                    // Each page fragment gets only the URL nested two levels down in page_url.
                    return MagazinePageFragment.newInstance(pages.get(position).page_url.page_url.url);
                }

                @Override
                public int getCount() {
                    return pages.size();
                }
            });
        }

        @Override
        public void onFail(String error) {
            // After a failure the pager keeps no adapter, so no pages show until a retry succeeds.
            API.showMessage(findViewById(android.R.id.content), error, mTryAgainClickListener);
        }
    };

    private final View.OnClickListener mTryAgainClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The retry passes false, unlike the cache-first request in onCreate.
            API.request(mMagazineId, mRequestMagazinePagesListener, false);
        }
    };
}
