/*
 * Switches the cart key twice through CartChangerHelper and saves a cart under each key. This
 * leaves two keys, only the last in use, and the cleaner scheduled in the JobScheduler. The test
 * then backdates both keys' TTL entries in the app's shared preferences and calls the job's
 * onStartJob directly. The CartsRepository singleton is shared by the helper, the job and the
 * assertions, so it holds the state the job cleans.
 */
package br.com.mibevel.extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.SharedPreferences;

import org.jetbrains.annotations.NotNull;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import br.com.mibevel.StartedAppTestBase;
import br.com.mibevel.cart.job.CartsCleanerJob;
import br.com.mibevel.cart.manager.CartRepository;
import br.com.mibevel.cart.manager.CartsRepository;
import br.com.mibevel.cart.utils.CartChangerHelper;
import br.com.mibevel.provider.model.Cart;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.utils.ServiceObserver;
import br.com.mibevel.service.singleton.MibevelConfig;

/** Switching cart keys schedules the cleaner job, which drops the old carts of the keys not in use. */
public class CartsCleanerTest extends StartedAppTestBase {

    /**
     * Sixteen days in milliseconds, 1,382,400,000, one day past the fifteen-day limit the job is
     * checked against.
     */
    private static final long SIXTEEN_DAYS = 16L * 24 * 60 * 60 * 1000;

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void cleanerDropsOnlyOldCartsOfKeysNotInUse() {
        CartsRepository carts = CartsRepository.Companion.getInstance();
        CartChangerHelper changer = new CartChangerHelper(carts, CartRepository.Companion.getInstance(app));
        // "empresa" is switched to last, so it is the key in use when the job runs.
        useKeyWithCart(changer, carts, "antigo");
        useKeyWithCart(changer, carts, "empresa");

        // The cleaner is looked up by the job id it is scheduled under.
        JobInfo job = shadowOf((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(673);
        assertNotNull("the cleaner was not scheduled", job);
        assertEquals(CartsCleanerJob.class.getName(), job.getService().getClassName());
        // The job waits for an idle device and for more than fifteen days in milliseconds,
        // 1,296,000,000.
        assertTrue(job.isRequireDeviceIdle() && job.getMinLatencyMillis() > 15L * 24 * 60 * 60 * 1000);

        // Sixteen days later: both carts are past their 15 days; "empresa" is the one in use.
        SharedPreferences preferences = MibevelConfig.getInstance().getSharedPreferences(app);
        // Both saved times are set sixteen days back, so both carts are past the limit and only
        // the key in use can keep its cart.
        long saved = System.currentTimeMillis() - SIXTEEN_DAYS;
        // The keys follow "MibevelCart_" + cart key + "TTL". commit writes synchronously, so the
        // job reads the backdated values.
        preferences.edit().putLong("MibevelCart_antigoTTL", saved).putLong("MibevelCart_empresaTTL", saved).commit();
        // setupService creates the job service. onStartJob is called with null parameters to run
        // the cleaning at once instead of waiting for the scheduler.
        Robolectric.setupService(CartsCleanerJob.class).onStartJob(null);

        assertNull(carts.getCartByKey("antigo"));
        assertNotNull(carts.getCartByKey("empresa"));
        assertEquals("empresa", carts.getSelectedCartKey());
    }

    private void useKeyWithCart(CartChangerHelper changer, CartsRepository carts, String key) {
        changer.changeCartKey(key, new ServiceObserver<Cart>(Cart.class) {
            @Override public void onSuccess(@NotNull Cart cart) {
            }

            @Override public void onError(@NotNull MibevelError error) {
            }
        });
        // Gives the key change half a second to finish before a cart is saved.
        host.run(500);
        Cart cart = new Cart();
        cart.setId("carrinho-" + key);
        // saveCart is expected to file the cart under the key just selected, which the later
        // lookups by key rely on.
        carts.saveCart(cart);
    }
}
