/*
 * Builds a vertical layout with one white 14sp text view per message on the theme colour, falling
 * back to the mocked theme when the store has none, and shows it as a long toast across the top.
 * show() first calls cancel(), so an earlier toast and its pending flag reset never outlive a new
 * show. A main-looper handler clears the showing flag after DURATION_MILLIS. setMessages stores
 * the caller's list itself, so the caller's later changes to it appear on the next show().
 */
package br.com.mibevel.utils.ui.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.model.MibevelTheme;
import br.com.mibevel.service.singleton.StoreTheme;
import br.com.mibevel.utils.ui.R;
import br.com.mibevel.utils.ui.widget.MibevelTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A banner at the top of the screen listing the text of each message, one per line, in the store
 * colour. It is a long toast, so it stays up after the screen that showed it closes. Messages
 * without text are left out.
 */
public class MibevelToastNotification {
    /**
     * Time after which isShow() turns false, roughly the span of a Toast.LENGTH_LONG toast.
     */
    private static final int DURATION_MILLIS = 3500;

    private final Context context;
    /**
     * Bound to the main looper, so the flag reset runs on the UI thread whichever thread created
     * this object.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable hidden = new Runnable() {
        @Override
        public void run() {
            showing = false;
        }
    };
    private List<MibevelError> messages = new ArrayList<>();
    private Toast toast;
    private boolean showing = false;

    public MibevelToastNotification(Context context) {
        this.context = context;
    }

    /**
     * Replaces any earlier messages with a new one-element list.
     */
    public void setMessage(MibevelError message) {
        List<MibevelError> list = new ArrayList<>();
        list.add(message);
        setMessages(list);
    }

    public void setMessages(List<MibevelError> messages) {
        this.messages = messages;
    }

    public List<MibevelError> getMessages() {
        return messages;
    }

    public void show() {
        cancel();

        Context appContext = context.getApplicationContext();
        float density = appContext.getResources().getDisplayMetrics().density;
        // 16dp converted to pixels, e.g. 32 px at density 2.0.
        int padding = (int) (16 * density);

        MibevelTheme theme = StoreTheme.getInstance(appContext).getMibevelTheme();
        if (theme == null) theme = StoreTheme.getMockedTheme();

        LinearLayout layout = new LinearLayout(appContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.setBackgroundColor(theme.getMibevelColor().getFormattedColor());

        for (MibevelError message : messages) {
            // Skipped entries add no child, which the child count check below relies on.
            if (message == null || TextUtils.isEmpty(message.getMessage())) continue;

            MibevelTextView text = new MibevelTextView(appContext);
            text.setText(message.getMessage());
            text.setTextColor(ContextCompat.getColor(appContext, R.color.whiteColor));
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            layout.addView(text, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        // Nothing to show.
        if (layout.getChildCount() == 0) return;

        toast = new Toast(appContext);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
        toast.show();

        // Only reached when a toast was shown; an empty result returns earlier with the flag left
        // false by cancel().
        showing = true;
        handler.postDelayed(hidden, DURATION_MILLIS);
    }

    /**
     * True from show() until the toast's time runs out or it is cancelled.
     */
    public boolean isShow() {
        return showing;
    }

    public void cancel() {
        // Drops a pending reset from an earlier show so it cannot clear the flag of a later one.
        handler.removeCallbacks(hidden);
        showing = false;
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }
}
