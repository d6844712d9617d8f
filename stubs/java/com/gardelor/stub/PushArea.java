package com.gardelor.stub;

import com.gardelor.stub.StubServer.Call;
import com.gardelor.stub.StubServer.Endpoint;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Stand-in's push area: records the device token of a session (and its user, when logged in).
 */
final class PushArea {

	/** Registered devices: token to platform, environment and app version. */
	static final Map<String, JSONObject> devices = new ConcurrentHashMap<String, JSONObject>();

	private PushArea() {
	}

	static void register() {
		StubServer.endpoint("/push-notification/registerdevice", new Endpoint() {
			@Override
			public JSONObject answer(Call call) throws Exception {
				String token = call.params.getString("token");
				call.session.pushToken = token;
				JSONObject device = new JSONObject().put("platform", call.params.getInt("platform"))
						.put("environment", call.params.getString("environment"))
						.put("appversion", call.params.optString("appversion"));
				if (call.user() != null) {
					device.put("user", call.user().email);
				}
				devices.put(token, device);
				System.out.println("[stub] push device registered: " + token + " " + device);
				return StubServer.ok(new JSONObject());
			}
		});
	}
}
