package br.com.mibevel.extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adjust.sdk.Adjust;
import com.appsflyer.AppsFlyerProperties;
import com.facebook.FacebookSdk;
import com.google.gson.Gson;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import br.com.mibevel.StartedAppTestBase;
import br.com.mibevel.externalapis.ExternalApis;
import br.com.mibevel.externalapis.interfaces.ExternalApisInterface;
import br.com.mibevel.provider.model.Product;

/**
 * The analytics SDKs the store configures are set up with its keys and get the app's events
 * (they send nothing here). Firebase stays off: no Firebase app is set up in this build.
 */
public class AnalyticsTest extends StartedAppTestBase {

    @Test
    public void configuredSdksAreSetUpAndGetTheEvents() {
        // The tests share one process, whose analytics may have been set up before any store
        // configuration arrived: set them up again, as a fresh start does once the configuration is in.
        ExternalApis.INSTANCE.reInit();
        ExternalApis.INSTANCE.initialize(home);

        List<String> apis = new ArrayList<>();
        for (ExternalApisInterface api : ExternalApis.INSTANCE.getApis()) apis.add(api.getClass().getSimpleName());
        assertEquals("[FacebookEventsApi, AppsFlyerApi, AdjustApi]", apis.toString());
        assertEquals("1029384756", FacebookSdk.getApplicationId());
        assertEquals("mibevelAppsFlyerKey", AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.AF_KEY));
        assertTrue(Adjust.isEnabled());

        Product product = new Gson().fromJson("{\"RealId\":\"1001\",\"ProductName\":\"Café Torrado e Moído 500 g\"}", Product.class);
        ExternalApis.INSTANCE.sendScreen(home, "Home");
        ExternalApis.INSTANCE.sendOpenProduct(product);
        ExternalApis.INSTANCE.sendDoSearch("café");
        host.run(500);
    }
}
