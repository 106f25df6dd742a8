package com.elvania.and.pml.sub.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.elvania.and.common.vo.AppGenericData;
import com.elvania.and.pml.common.util.AndroidAppUtil;
import com.elvania.and.pml.common.util.PMLAppCache;
import com.elvania.and.pml.sub.app.service.AppRefreshService;
import com.elvania.and.pml.sub.db.PMLAppDBUtil;
import com.elvania.and.pml.sub.service.MiscService;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import server.StubServer;

/**
 * Base of the Robolectric tests: one stub server for the whole run on 127.0.0.1, the app pointed at
 * it through server.url / ws.url, the process-wide caches dropped before each test, and helpers to
 * log a seeded user in and to wait for background work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

	protected static StubServer server;

	protected Context context;

	@Before
	public void startServerAndResetCaches() {
		if (server == null) {
			server = StubServer.start(0, null);
		}
		System.setProperty("server.url", "http://127.0.0.1:" + server.getPort());
		System.setProperty("ws.url", "ws://127.0.0.1:" + server.getWsPort());
		context = RuntimeEnvironment.getApplication();
		freshDatabase();
		new MiscService(context).resetUrl();
		PMLAppCache.resetSubscriberProperties();
		PMLAppCache.reinitializeAppState(context);
	}

	/**
	 * Each test gets a fresh data directory, but PMLAppDBUtil keeps its one connection in a static
	 * field, which would carry the previous test's rows (the logged-in user, stored locations) over:
	 * close it and drop it, so the next use opens the database of this test's directory.
	 */
	private static void freshDatabase() {
		try {
			Field instance = PMLAppDBUtil.class.getDeclaredField("instance");
			instance.setAccessible(true);
			PMLAppDBUtil old = (PMLAppDBUtil) instance.get(null);
			if (old != null) {
				old.getDabase().close();
			}
			instance.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Logs a seeded user in as LoginTask's profile step does, so a test can start behind the login. */
	protected AppGenericData login(String loginId, String password) throws Exception {
		AppGenericData config = new AppRefreshService(context, false, "SUB", false)
				.fullAuthenticationinSyncMode(context, loginId, AndroidAppUtil.getEncryptedPassword(password), "SUB", "");
		new com.elvania.and.pml.sub.service.CodeTypeCodeValueService(context).syncCodeTypeCodeValuesFromServer();
		PMLAppCache.resetSubscriberProperties();
		return PMLAppCache.getSubscriberConfig(context);
	}

	/** Runs the main looper until the condition holds, letting background tasks finish meanwhile. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		fail("condition not reached in time");
	}
}
