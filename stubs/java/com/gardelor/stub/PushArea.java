package com.gardelor.stub;

import com.gardelor.stub.StubServer.Call;
import com.gardelor.stub.StubServer.Endpoint;

import org.json.JSONObject;

/**
 * Stand-in's push area: records the device token of a session (and its user, when logged in).
 */
final class PushArea {

	private PushArea() {
	}

	static void register() {
		StubServer.endpoint("/push-notification/registerdevice", new Endpoint() {
			@Override
			public JSONObject answer(Call call) throws Exception {
				String token = call.params.getString("token");
				JSONObject device = new JSONObject().put("platform", call.params.getInt("platform"))
						.put("environment", call.params.getString("environment"))
						.put("appversion", call.params.optString("appversion"));
				if (call.user() != null) {
					device.put("user", call.user().email);
				}
				// Registered devices: system property per token (so tests in any sandbox read it).
				System.setProperty("stub.push." + token, device.toString());
				System.out.println("[stub] push device registered: " + token + " " + device);
				return StubServer.ok(new JSONObject());
			}
		});
	}
}
