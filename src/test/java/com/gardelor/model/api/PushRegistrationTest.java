/*
 * Registers a push token through the communication handler and then reads back what the stub
 * server recorded for that token, expecting result code 1, platform 2, the given app version and
 * the live environment.
 */
package com.gardelor.model.api;

import static org.junit.Assert.assertEquals;

import com.gardelor.TestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J30: the push registration call is recorded by the server with platform and version.
 */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {

	@Test
	public void registerDeviceIsRecorded() throws Exception {
		TestSupport.firstStart();
		TestSupport.Recorder register = new TestSupport.Recorder();
		CommunicationHandler.fetchRegisterDevice(register, "token-j30", "1.1.3");
		assertEquals(1, register.await().resultCode());
		// The recorded device is read as a JSON string from the system property named after the
		// token passed above, so both must use the same token.
		JSONObject device = new JSONObject(System.getProperty("stub.push.token-j30"));
		assertEquals(2, device.getInt("platform"));
		assertEquals("1.1.3", device.getString("appversion"));
		assertEquals("live", device.getString("environment"));
	}
}
