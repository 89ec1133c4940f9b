// Stand-in for the Alerter library (com.tapadoo.alerter): a banner with icon, title and text laid over the top of an activity's content for a while.
package com.tapadoo.alerter;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.TextViewCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * Builds the banner in code and adds it at the top of android.R.id.content, where it appears and
 * disappears at once. This differs from the library, which slides its alert in and out.
 */
public class Alerter {

    /** The banner shown last, for hide(). */
    private static WeakReference<View> current = new WeakReference<>(null);

    private final Activity activity;
    private final LinearLayout banner;
    private final ImageView icon;
    private final TextView title;
    private final TextView text;
    private long duration = 3000;

    private Alerter(Activity activity) {
        this.activity = activity;
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        banner = new LinearLayout(activity);
        banner.setGravity(Gravity.CENTER_VERTICAL);
        banner.setPadding(pad, pad, pad, pad);
        banner.setTag(Alerter.class);
        icon = new ImageView(activity);
        icon.setVisibility(View.GONE);
        banner.addView(icon, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout texts = new LinearLayout(activity);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(pad, 0, 0, 0);
        title = new TextView(activity);
        title.setVisibility(View.GONE);
        text = new TextView(activity);
        text.setVisibility(View.GONE);
        texts.addView(title);
        texts.addView(text);
        banner.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    public static Alerter create(Activity activity) {
        return new Alerter(activity);
    }

    /** Removes the banners shown over this activity. */
    public static void clearCurrent(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            if (content.getChildAt(i).getTag() == Alerter.class) {
                content.removeViewAt(i);
            }
        }
    }

    /** Hides the banner shown last. */
    public static void hide() {
        remove(current.get());
    }

    private static void remove(View banner) {
        if (banner != null && banner.getParent() != null) {
            ((ViewGroup) banner.getParent()).removeView(banner);
        }
    }

    public Alerter setTitle(int titleId) {
        title.setText(titleId);
        title.setVisibility(View.VISIBLE);
        return this;
    }

    public Alerter setText(int textId) {
        text.setText(textId);
        text.setVisibility(View.VISIBLE);
        return this;
    }

    public Alerter setText(CharSequence value) {
        text.setText(value);
        text.setVisibility(View.VISIBLE);
        return this;
    }

    public Alerter setDuration(long milliseconds) {
        duration = milliseconds;
        return this;
    }

    public Alerter setBackgroundColorRes(int colorId) {
        banner.setBackgroundColor(ContextCompat.getColor(activity, colorId));
        return this;
    }

    public Alerter setTextAppearance(int styleId) {
        TextViewCompat.setTextAppearance(text, styleId);
        return this;
    }

    public Alerter setTitleAppearance(int styleId) {
        TextViewCompat.setTextAppearance(title, styleId);
        return this;
    }

    /** Accepted; the banner still goes away on its own, on click handlers calling hide(), or on clearCurrent. */
    public Alerter enableSwipeToDismiss() {
        return this;
    }

    public Alerter setIcon(int drawableId) {
        icon.setImageResource(drawableId);
        icon.setVisibility(View.VISIBLE);
        return this;
    }

    public Alerter setOnClickListener(View.OnClickListener listener) {
        banner.setOnClickListener(listener);
        return this;
    }

    /** Lays the banner over the top of the activity's content and removes it after the duration. */
    public void show() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(banner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        current = new WeakReference<View>(banner);
        banner.postDelayed(() -> remove(banner), duration);
    }
}
