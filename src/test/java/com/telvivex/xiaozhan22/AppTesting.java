package com.telvivex.xiaozhan22;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.telvivex.xiaozhansdk.data.ApiClient;
import com.telvivex.xiaozhansdk.dal.AppBaseInfo;
import com.telvivex.xiaozhansdk.dal.User;
import com.telvivex.xiaozhansdk.sockets.SocketsServer;
import com.telvivex.xiaozhansdk.util.Utility;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.server.Backend;

/**
 * What the tests and the launcher share: the stand-in backend (started once, reset for each run,
 * the app's settings pointed at it), the app installed afresh (a clean state, the manifest's
 * permissions granted as an installer does), and the main looper run as the host runs it.
 */
public final class AppTesting {
	private static Backend backend;
	private static Requests requests;

	/**
	 * ApiClient's request pool as the library makes it (a cached pool), counting the requests whose
	 * answer has not yet been posted to the main looper.
	 */
	private static final class Requests extends ThreadPoolExecutor {
		final AtomicInteger unanswered = new AtomicInteger();

		Requests() {
			super(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
		}

		@Override
		public void execute(Runnable request) {
			unanswered.incrementAndGet();
			super.execute(request);
		}

		@Override
		protected void afterExecute(Runnable request, Throwable error) {
			unanswered.decrementAndGet();
		}
	}

	public static Backend backend() {
		if (backend == null) {
			backend = Backend.start(Utility.KEY);
			System.setProperty("xiaozhan.api", backend.apiUrl());
			System.setProperty("xiaozhan.egg", backend.hostUrl());
			System.setProperty("xiaozhan.active", backend.hostUrl());
		}
		if (requests == null) {
			requests = new Requests();
			try {
				Field client = ApiClient.class.getDeclaredField("client");
				client.setAccessible(true);
				((AsyncHttpClient) client.get(null)).setThreadPool(requests);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		backend.reset();
		resetApp();
		grantPermissions();
		return backend;
	}

	private static void grantPermissions() {
		try {
			String[] permissions = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
					RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The app's memory as a new process has it: Robolectric gives each test a new application
	 * but keeps static fields.
	 */
	public static void resetApp() {
		Utility.user = new User(0);
		Utility.IS_LOGIN = false;
		Utility.IS_LOGIN_IN_ROOM = false;
		Utility.TOKEN = "";
		Utility.amount = 0;
		Utility.netWorkOk = false;
		Utility.stagePrice = 0;
		Utility.attList.clear();
		Utility.allCarList.clear();
		Utility.giftMap.clear();
		Utility.appBaseInfo = new AppBaseInfo();
		Utility.appBaseInfo.init();
		Utility.closeProgressDialog();
		SocketsServer.getInstance().safeStop();
		clearStatic("com.telvivex.xiaozhansdk.sqillite.TelvivexDbManager", "manager");
		clearStatic("com.telvivex.xiaozhansdk.sqillite.RoomTableManager", "tabManager");
		clearStatic("com.telvivex.xiaozhansdk.sqillite.Gift22TableManager", "giftList");
	}

	private static void clearStatic(String className, String fieldName) {
		try {
			Field field = Class.forName(className).getDeclaredField(fieldName);
			field.setAccessible(true);
			field.set(null, null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Runs the main looper until the condition holds (replies arrive on worker threads).
	 */
	public static void waitFor(String what, Callable<Boolean> condition) {
		long deadline = System.currentTimeMillis() + 15000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > deadline) {
					fail("timed out waiting for " + what);
				}
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			shadowOf(Looper.getMainLooper()).idle();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Ends a test only once every request the app sent through ApiClient has been answered and the
	 * answer handled on the main looper, so that no answer runs in the next test.
	 */
	public static void settle() {
		waitFor("the app's requests to be answered", () -> {
			boolean answered = requests.unanswered.get() == 0;
			shadowOf(Looper.getMainLooper()).idle();
			return answered && requests.unanswered.get() == 0;
		});
	}

	/**
	 * Waits for the app to start an activity, checks it is the expected screen, and starts it as
	 * the activity manager would.
	 */
	public static <T extends Activity> T nextStarted(Class<T> screen) {
		final Intent[] next = new Intent[1];
		waitFor("a screen to start",
				() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(screen.getName(), next[0].getComponent().getClassName());
		return Robolectric.buildActivity(screen, next[0]).setup().get();
	}
}
