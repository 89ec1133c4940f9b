/*
 * Feeds a ViewPager with one ImageView per Image, created in instantiateItem and removed in
 * destroyItem. The view itself serves as the page key that isViewFromObject compares. Each page
 * loads its URL with Picasso and uses the Label as its content description. When openVideos is on
 * and the URL contains youtube, a tap builds a YouTube watch URL from the Label and starts
 * ACTION_VIEW on it.
 */
package br.com.mibevel.base.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import br.com.mibevel.provider.model.Image;

import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * The product's images as pages of the product screen's pager. A page made from a video
 * thumbnail (a YouTube image whose Label is the video id) opens the video when tapped, if
 * openVideos is set.
 */
public class ProductViewPagerAdapter extends PagerAdapter {

    private final List<Image> images;
    private final Context context;
    private final boolean openVideos;

    public ProductViewPagerAdapter(List<Image> images, Context context, boolean openVideos) {
        this.images = images;
        this.context = context;
        this.openVideos = openVideos;
    }

    public List<Image> getImages() {
        return images;
    }

    @Override
    public int getCount() {
        // A null list gives no pages.
        return images == null ? 0 : images.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the view itself, so identity is the match.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        final Image image = images.get(position);
        final ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setContentDescription(image.Label);

        // A null or empty URL is not loaded, and the page stays blank.
        if (image.ImageUrl != null && !image.ImageUrl.isEmpty()) {
            Picasso.with(context).load(image.ImageUrl).into(imageView);
        }

        // Matches by substring only, anywhere in the URL.
        if (openVideos && image.ImageUrl != null && image.ImageUrl.contains("youtube")) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openVideo(image.Label);
                }
            });
        }

        container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Must remove what instantiateItem added, or pages pile up in the container.
        container.removeView((View) object);
    }

    private void openVideo(String videoId) {
        // Uses the Label as the v parameter as is; whichever app handles ACTION_VIEW for that URL
        // opens it.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + videoId)));
    }
}
