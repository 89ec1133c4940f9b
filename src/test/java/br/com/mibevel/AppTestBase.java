package br.com.mibevel;

import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Map;

import br.com.mibevel.base.SplashScreen;
import br.com.mibevel.service.singleton.MibevelServiceConfig;
import br.com.mibevel.utils.base.ClientUtils;
import br.com.mibevel.utils.base.DeviceUtil;

/**
 * Robolectric builds the manifest's application before each test, in one process: the static state
 * a real start begins without (Picasso's singleton, set once per process, the splash's app-open
 * flag, the client, the sales channel and the device's push ids) is cleared after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @After
    public void clearProcessState() throws Exception {
        setStatic(Picasso.class, "singleton", null);
        setStatic(SplashScreen.class, "appOpen", false);
        // The client, the sales channel and the telesales credentials are kept in statics too.
        ClientUtils.logout();
        MibevelServiceConfig.setSalesChannel(null);
        MibevelServiceConfig.setTeleSalesCredentials(null);
        Field deviceInfos = DeviceUtil.class.getDeclaredField("deviceInfos");
        deviceInfos.setAccessible(true);
        ((Map<?, ?>) deviceInfos.get(null)).clear();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
