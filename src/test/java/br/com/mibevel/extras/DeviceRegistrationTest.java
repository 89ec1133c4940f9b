package br.com.mibevel.extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.jetbrains.annotations.NotNull;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import br.com.mibevel.StartedAppTestBase;
import br.com.mibevel.environmentpresenter.EnvironmentCallback;
import br.com.mibevel.environmentpresenter.EnvironmentService;
import br.com.mibevel.provider.model.ClientData;
import br.com.mibevel.provider.model.DeviceInfo;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.model.SetEvent;
import br.com.mibevel.utils.base.DeviceUtil;

/** The device is registered with its push id and, after a login, its client; product events are recorded. */
public class DeviceRegistrationTest extends StartedAppTestBase {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void deviceAndEventsReachTheBackend() {
        // At the start, without a log-in, the push registration hands its player id over.
        String playerId = DeviceUtil.getDeviceInfo(app, DeviceUtil.InfoType.OneSignalPlayerId);
        assertFalse(playerId.isEmpty());
        DeviceInfo device = registered();
        assertEquals("0123456789abcdef", device.getDeviceId());
        assertEquals(playerId, device.getPlayerId());

        // After a login (LoginActivity) the device goes again with the client's token and e-mail.
        ClientData client = new ClientData();
        client.setToken("token-cliente");
        client.setEmail("cliente@exemplo.com");
        DeviceUtil.addDevice(app, client);
        host.run(500);
        device = registered();
        assertEquals("token-cliente", device.getClientToken());
        assertEquals("cliente@exemplo.com", device.getClientEmail());
        assertEquals(playerId, device.getPlayerId());

        // A product seen (type 1), as the product screen records it.
        SetEvent event = new SetEvent();
        event.setProductId("1001");
        event.setType(1);
        final String[] reply = new String[1];
        EnvironmentService.getInstance(app).setEvent(event, new EnvironmentCallback.StringReturn() {
            @Override public void returnError(@NotNull MibevelError error) {
                reply[0] = "error " + error.getMessage();
            }

            @Override public void returnSuccess(@NotNull String result) {
                reply[0] = result;
            }
        });
        host.run(500);
        assertTrue(reply[0], reply[0].contains("\"ProductId\":\"1001\"") && reply[0].contains("\"Id\":1"));
    }

    /** The device as the backend holds it: a registration with the device's id only answers the whole record. */
    private DeviceInfo registered() {
        DeviceInfo probe = new DeviceInfo();
        probe.setDeviceId(DeviceUtil.getDeviceId(app));
        final DeviceInfo[] found = new DeviceInfo[1];
        EnvironmentService.getInstance(app).addDevice(probe, new EnvironmentCallback.DeviceInfoReturn() {
            @Override public void returnError(@NotNull MibevelError error) {
                throw new AssertionError(error.getMessage());
            }

            @Override public void returnSuccess(@NotNull DeviceInfo result) {
                found[0] = result;
            }
        });
        host.run(500);
        assertNotNull(found[0]);
        return found[0];
    }
}
