/*
 * Shows one magazine page as a zoomable image downloaded from a URL. The factory stores the URL in
 * the fragment arguments, and onCreateView reads it back while it builds the view and opens a
 * cancelable loading dialog. Once the activity exists, loadImage asks Picasso to fetch the page.
 * Its callback hides both the inline progress view and the dialog, and on failure it shows a
 * connection-error message whose click listener retries the load.
 */
package br.com.mibevel.store.polishop.magazine;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import br.com.mibevel.store.R;
import br.com.mibevel.store.polishop.magazine.classes.API;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

public class MagazinePageFragment extends Fragment {
    private static final String PAGE_URL = "PAGE_URL";
    private View mProgressBar;
    private String mPageUrl;
    private ImageViewTouch mImageViewTouch;
    ProgressDialog progressBar;
    private ProgressBar spinner;


    /**
     * Passing the URL through arguments rather than a constructor lets the framework recreate the
     * fragment with the same page.
     */
    public static MagazinePageFragment newInstance(String pageUrl) {
        MagazinePageFragment fragment = new MagazinePageFragment();
        Bundle args = new Bundle();
        args.putString(PAGE_URL, pageUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_magazine_page, container, false);
        mImageViewTouch = (ImageViewTouch) view.findViewById(R.id.iv_page);
        // FIT_TO_SCREEN starts the page scaled to the view, and the user can zoom in from there.
        mImageViewTouch.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        Bundle args = getArguments();
        if (args != null) {
            mPageUrl = args.getString(PAGE_URL);
        }
        Log.i("mostrando", "Mostrando foto");
        mProgressBar = view.findViewById(R.id.progressBar);
        // The dialog opens on every view creation and stays up until one of the Picasso callbacks
        // dismisses it.
        progressBar = new ProgressDialog(view.getContext());
        progressBar.setCancelable(true);
        progressBar.setMessage("Carregando...");
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.show();
        spinner = (ProgressBar)view.findViewById(R.id.progressBar);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The load waits for this point because the callback and Picasso need the hosting
        // activity.
        loadImage();
    }

    private void loadImage() {
        Callback callback = new Callback() {
            @Override
            public void onSuccess() {
                mProgressBar.setVisibility(View.GONE);
                progressBar.dismiss();
            }

            @Override
            public void onError() {
                mProgressBar.setVisibility(View.GONE);
                progressBar.dismiss();
                API.showMessage(getView(), getString(R.string.connection_error), mLoadImageErrorMessageClickListener);
            }
        };
        // With no image view or an empty URL, nothing is requested and neither callback runs.
        if (mImageViewTouch != null && mPageUrl != null && !mPageUrl.isEmpty()) {
            Picasso picasso = Picasso.with(getActivity());
            picasso.setLoggingEnabled(true);
            // fit() with centerInside() scales the bitmap to the view's measured size and keeps
            // the whole page visible without cropping.
            picasso.load(mPageUrl).fit().centerInside().into(mImageViewTouch, callback);
        }
    }

    /**
     * A retry shows only the inline progress view again; the dialog, already dismissed, is not
     * reopened. The null check skips the reload when onCreateView has not run.
     */
    private View.OnClickListener mLoadImageErrorMessageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.VISIBLE);
                loadImage();
            }
        }
    };

}
