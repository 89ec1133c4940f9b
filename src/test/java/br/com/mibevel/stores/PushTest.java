/*
 * Feeds PushManager intents the way the app receives them, checks that the pushes it keeps reach
 * the push list, then follows an image redirect to the full-screen image screen. PushManager is a
 * shared instance whose observable emits each push it keeps. Redirects go through
 * RedirectEvaluator from the current screen.
 */
package br.com.mibevel.stores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import br.com.mibevel.StartedAppTestBase;
import br.com.mibevel.base.PushImageActivity;
import br.com.mibevel.base.R;
import br.com.mibevel.base.widget.TouchImageView;
import br.com.mibevel.provider.model.Push;
import br.com.mibevel.provider.model.Redirect;
import br.com.mibevel.push.manager.PushManager;
import br.com.mibevel.push.manager.PushRepository;
import br.com.mibevel.push.presentation.list.PushListActivity;
import br.com.mibevel.redirect.utils.RedirectEvaluator;

/** The pushes the app is opened with are kept and listed; an image push opens full screen. */
public class PushTest extends StartedAppTestBase {

    @Test
    public void receivedPushesAreListedAndAnImagePushOpensItsImage() {
        PushManager pushes = PushManager.Companion.getInstance();
        List<Push> observed = new ArrayList<>();
        // The subscription comes before any init, so every kept push is counted.
        pushes.getPushObservable().subscribe(observed::add);

        // An intent without push extras adds nothing, so hasPush stays false.
        pushes.init(new Intent());
        assertFalse("an intent without a push", pushes.hasPush());
        pushes.init(new Intent().putExtra(PushRepository.EXTRA_TITLE, "Frete grátis").putExtra(PushRepository.EXTRA_MESSAGE, "Só hoje, em todo o site."));
        pushes.init(new Intent().putExtra(PushRepository.EXTRA_TITLE, "Café").putExtra(PushRepository.EXTRA_MESSAGE, "Novos grãos chegaram."));
        assertTrue(pushes.hasPush());
        // Two intents with a title and a message each give exactly two emissions.
        assertEquals(2, observed.size());

        assertTrue(follow("{\"Type\":43}"));
        String list = host.describe(host.runUntil(PushListActivity.class, 10000));
        // The newer push, Café, is listed above the older Frete grátis.
        assertTrue(list, list.indexOf("Café") < list.indexOf("Frete grátis") && list.contains("Só hoje, em todo o site."));
        // Closing the list and running 200 ms puts the screen below back on top before the next
        // redirect.
        host.current().finish();
        host.run(200);

        // The image redirect carries a Title and a ContentUrl. The image screen shows the title
        // and holds a TouchImageView.
        assertTrue(follow("{\"Type\":8,\"Title\":\"Ofertas da semana\",\"ContentUrl\":\"http://img.store.example/ofertas.png\"}"));
        PushImageActivity image = host.runUntil(PushImageActivity.class, 10000);
        assertTrue(host.describe(image), host.describe(image).contains("Ofertas da semana"));
        assertTrue(image.findViewById(R.id.pushImage) instanceof TouchImageView);
    }

    /**
     * Evaluates from the current screen with null for the last two arguments and returns whether
     * the redirect was handled.
     */
    private boolean follow(String redirectJson) {
        Activity from = host.current();
        return RedirectEvaluator.INSTANCE.evaluate(from, new Gson().fromJson(redirectJson, Redirect.class), null, null);
    }
}
