/*
 * Keeps one static, process-wide map from InfoType to string, filled from a JSON DeviceInfo record
 * the first time the map is found empty; that record lives in the shared preferences returned by
 * MibevelConfig. setDevice changes an entry, and addDevice then builds a DeviceInfo from the map
 * plus the client's token and email, the Android id and the MyLocation coordinates. It writes that
 * record back to preferences and sends it through EnvironmentService. The send happens only when
 * every type in required has a non-empty value, so early updates are stored locally but not sent.
 * getDeviceInfo reads the same map with a fallback.
 */
package br.com.mibevel.utils.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import br.com.mibevel.environmentpresenter.EnvironmentCallback;
import br.com.mibevel.environmentpresenter.EnvironmentService;
import br.com.mibevel.provider.model.ClientData;
import br.com.mibevel.provider.model.DeviceInfo;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.service.singleton.MibevelConfig;

import com.google.gson.Gson;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public abstract class DeviceUtil {

	private DeviceUtil() {
	}

	public static String getDeviceId(Context context){
		// Dropping the leading space leaves the Settings.Secure key android_id, so the result is
		// the device's Android id string.
		String key = " android_id";
		key = key.substring(1);
		return Settings.Secure.getString(context.getContentResolver(), key);
	}

	public enum InfoType{
		PushwooshToken,
		OneSignalPlayerId,
		GoogleAnalyticsId
	}

	/**
	 * sendDeviceInfo sends nothing unless each type listed here is non-empty; with only
	 * OneSignalPlayerId listed, a missing push token or analytics id does not block the send.
	 */
	private static final List<InfoType> required = Arrays.asList(
			InfoType.OneSignalPlayerId
	);

	private static final String KEY_DEVICE_INFO = "KeyDeviceInfo";

	/**
	 * An empty map doubles as the not-yet-loaded marker, so if the stored record holds no
	 * non-empty ids the preferences are read again on each later call.
	 */
	private static final HashMap<InfoType, String> deviceInfos = new HashMap<>();

	public static void setDevice(Context context, InfoType infoType, String info){
		// When the map is empty, the stored values are loaded and the new value is always written
		// and sent. Later calls return early when the type already holds an equal value
		// (TextUtils.equals, so null equals null); for example, setting OneSignalPlayerId to the
		// same id twice sends only once.
		if(deviceInfos.size() == 0) loadDeviceInfo(context);
		else if (deviceInfos.containsKey(infoType) && TextUtils.equals(deviceInfos.get(infoType), info)) return;

		deviceInfos.put(infoType, info);
		addDevice(context, ClientUtils.get());
	}

	public static String getDeviceInfo(Context context, InfoType infoType) {
		return getDeviceInfo(context, infoType, "");
	}


	public static String getDeviceInfo(Context context, InfoType infoType, String defaultValue) {
		if (deviceInfos.size() == 0) loadDeviceInfo(context);
		// A key mapped to null falls through to defaultValue, the same as a missing key.
		if (deviceInfos.containsKey(infoType) && deviceInfos.get(infoType) != null) return deviceInfos.get(infoType);
		else return defaultValue;
	}

	public static void addDevice(Context context){
		addDevice(context, ClientUtils.get());
	}

	/**
	 * Saves before sending, so the record is kept locally even when sendDeviceInfo skips the call
	 * because a required id is missing.
	 */
	public static void addDevice(Context context, ClientData clientUtils){
		DeviceInfo deviceInfo = fillDeviceInfo(context, clientUtils);

		saveDeviceInfo(context, deviceInfo);
		sendDeviceInfo(deviceInfo);
	}

	private static DeviceInfo fillDeviceInfo(Context context, ClientData clientUtils) {
		DeviceInfo deviceInfo = new DeviceInfo();
		// Only types present in the map are copied; absent ones keep whatever a new DeviceInfo
		// holds.
		for (Map.Entry<InfoType, String> entry : deviceInfos.entrySet()) {
			switch (entry.getKey()) {
				case PushwooshToken:
					deviceInfo.setPushToken(entry.getValue());
					break;
				case GoogleAnalyticsId:
					deviceInfo.setGAID(entry.getValue());
					break;
				case OneSignalPlayerId:
					deviceInfo.setPlayerId(entry.getValue());
					break;
			}
		}

		// Token and email are copied only when client data exists and the value is non-empty.
		if (clientUtils != null && ! TextUtils.isEmpty(clientUtils.getToken())) deviceInfo.setClientToken(clientUtils.getToken());

		if (clientUtils != null && ! TextUtils.isEmpty(clientUtils.getEmail())) deviceInfo.setClientEmail(clientUtils.getEmail());

		deviceInfo.setDeviceId(getDeviceId(context));

		// The %s format stores each MyLocation coordinate in its string form.
		deviceInfo.setLatitude(String.format("%s", MyLocation.INSTANCE.getLatitude()));
		deviceInfo.setLongitude(String.format("%s", MyLocation.INSTANCE.getLongitude()));

		return deviceInfo;
	}

	private static void sendDeviceInfo(DeviceInfo deviceInfo){
		// Returns without sending at the first required type whose value is empty.
		for (InfoType type : required) {
			switch (type) {
				case PushwooshToken:
					if (TextUtils.isEmpty(deviceInfo.getPushToken()))
						return;
					break;
				case GoogleAnalyticsId:
					if (TextUtils.isEmpty(deviceInfo.getGAID()))
						return;
					break;
				case OneSignalPlayerId:
					if (TextUtils.isEmpty(deviceInfo.getPlayerId()))
						return;
					break;
			}
		}
		// Both callbacks are empty, so neither success nor error changes any state here.
		EnvironmentService.getInstance(null).addDevice(deviceInfo, new EnvironmentCallback.DeviceInfoReturn() {
			@Override public void returnError(@NotNull MibevelError error) {

			}

			@Override public void returnSuccess(@NotNull DeviceInfo data) {

			}
		});
	}

	private static void saveDeviceInfo(Context context, DeviceInfo deviceInfo) {
		SharedPreferences sp = MibevelConfig.getInstance().getSharedPreferences(context);
		// Replaces the whole record under KEY_DEVICE_INFO; apply() writes to disk asynchronously.
		sp.edit().putString(KEY_DEVICE_INFO, new Gson().toJson(deviceInfo)).apply();
	}

	private static void loadDeviceInfo(Context context){
		SharedPreferences sp = MibevelConfig.getInstance().getSharedPreferences(context);
		// Without a stored record the map stays empty.
		if (!sp.contains(KEY_DEVICE_INFO)) return;
		// fromJson can give null, for example for empty input, which the next line guards.
		DeviceInfo deviceInfo = new Gson().fromJson(sp.getString(KEY_DEVICE_INFO, ""), DeviceInfo.class);
		if(deviceInfo == null) return;
		// Only non-empty ids are restored, so empty stored fields leave their types absent from
		// the map.
		if (! TextUtils.isEmpty(deviceInfo.getGAID())) deviceInfos.put(InfoType.GoogleAnalyticsId, deviceInfo.getGAID());
		if (! TextUtils.isEmpty(deviceInfo.getPushToken())) deviceInfos.put(InfoType.PushwooshToken, deviceInfo.getPushToken());
		if (! TextUtils.isEmpty(deviceInfo.getPlayerId())) deviceInfos.put(InfoType.OneSignalPlayerId, deviceInfo.getPlayerId());
	}
}
