/*
 * Tests isBonusEnabled against a local BonusServer. Each test gets a new server on a free port and
 * an app key that points at it with matching tokens. The server is stopped after the test.
 * getResMsg and getErr hold the outcome of the last isBonusEnabled call, so each test reads them
 * right after its call.
 */
package kr.co.quavarel.plugin;

import static org.junit.Assert.*;

import android.util.Log;

import bonusserver.BonusServer;

import com.sun.net.httpserver.HttpsServer;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLog.LogItem;

// Conscrypt off: the JDK's TLS trusts the build's key store (javax.net.ssl.trustStore, see pom.xml).
@RunWith(HttpClientRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class YtopApiTest
{
	private HttpsServer server;
	private String appKey;

	@Before
	public void startServer() throws Exception
	{
		// Port 0 takes a free port; WELCOME is the only code the server accepts.
		server = BonusServer.start(0, "s3cret", "acc3ss", Arrays.asList("WELCOME"));
		appKey = "{\"host\":\"localhost:" + server.getAddress().getPort()
				+ "\",\"url\":\"/v1/bonus\",\"access_token\":\"acc3ss\",\"method\":\"put\",\"secret_token\":\"s3cret\"}";
	}

	@After
	public void stopServer()
	{
		server.stop(0);
	}

	@Test
	public void knownCodeIsEnabled()
	{
		assertTrue(YtopApi.isBonusEnabled(appKey, "WELCOME"));
		// On success getResMsg holds the server's raw JSON body and getErr is empty.
		assertEquals("{\"result\":\"success\"}", YtopApi.getResMsg());
		assertEquals("", YtopApi.getErr());
	}

	@Test
	public void unknownCodeGivesTheServersMessage()
	{
		assertFalse(YtopApi.isBonusEnabled(appKey, "NOPE"));
		// On failure getResMsg holds just the message field of the server's answer.
		assertEquals("unknown bonus code", YtopApi.getResMsg());
	}

	@Test
	public void emptyCodeFailsAndItsDebugLineFollowsDebugMode()
	{
		// Runs with debug on, then off. ShadowLog is cleared on each pass so the second pass
		// cannot see the first pass's lines.
		for (boolean l_debug : new boolean[] {true, false})
		{
			ShadowLog.clear();
			YtopApi.setDebugMode(l_debug);
			assertFalse(YtopApi.isBonusEnabled(appKey, ""));
			assertNotEquals("", YtopApi.getErr());
			List<LogItem> l_logs = ShadowLog.getLogsForTag(YtopApi.TAG);
			// The debug line must appear exactly when debug mode is on; an error line must appear
			// either way, as YLog logs errors always.
			assertEquals(l_debug, l_logs.stream().anyMatch(i -> i.type == Log.DEBUG && i.msg.equals("Bonus Code is nothing...")));
			assertTrue(l_logs.stream().anyMatch(i -> i.type == Log.ERROR));
		}
	}
}
