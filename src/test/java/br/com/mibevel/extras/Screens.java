package br.com.mibevel.extras;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.List;

import br.com.mibevel.launcher.AppHost;
import br.com.mibevel.provider.model.Redirect;
import br.com.mibevel.redirect.utils.RedirectEvaluator;

/** What the tests of this area do on a screen: follow a store redirect, find a view by its text. */
final class Screens {

    private Screens() {
    }

    /** Follows the redirect from the current screen, as a menu item or banner of the store does. */
    static boolean follow(AppHost host, String redirectJson) {
        Activity from = host.current();
        Redirect redirect = new Gson().fromJson(redirectJson, Redirect.class);
        return RedirectEvaluator.INSTANCE.evaluate(from, redirect, null, null);
    }

    /** The shown view whose text is {@code text}, or null. */
    static TextView withText(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = withText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The texts of the shown views, in layout order. */
    static List<String> texts(View view, List<String> texts) {
        if (!view.isShown()) return texts;
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
            texts.add(((TextView) view).getText().toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i), texts);
        }
        return texts;
    }
}
