/*
 * Drives the login, register, password-change and protocol screens against the backend that
 * AppTesting resets before each test, and checks three things: what the app shows (toasts, result
 * codes, broadcasts), what it keeps (Utility's statics and the last user saved by
 * TelvivexUserKeeper), and what the backend stores. Replies arrive on worker threads, so every
 * step after a click waits on the main looper through AppTesting.waitFor instead of asserting at
 * once. setUp clears the saved user so each test starts as a guest, and tearDown holds the test
 * open until every request has been answered and handled. HomeTest reuses toastIs from here.
 */
package com.telvivex.xiaozhan22;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.telvivex.xiaozhansdk.data.ApiClient;
import com.telvivex.xiaozhansdk.dal.User;
import com.telvivex.xiaozhansdk.sharedpreference.TelvivexUserKeeper;
import com.telvivex.xiaozhansdk.util.Utility;

import org.apache.http.HttpRequestInterceptor;
import org.apache.http.impl.client.AbstractHttpClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.server.Backend;
import stubs.server.Store;

/** Register, log in, change the password, the user protocol page. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * Reset by AppTesting.backend() for each test; read here for the users, passwords and balances
	 * the server side holds.
	 */
	private Backend backend;

	@Before
	public void setUp() {
		// backend() also resets the app's statics and grants the manifest's permissions, so it has
		// to run before any screen is built.
		backend = AppTesting.backend();
		// Without this, a user saved by an earlier test would still be kept, and the
		// wrong-password test expects the kept user to be a guest.
		TelvivexUserKeeper.clear(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		// A reply still in flight would otherwise be handled during the next test and change its
		// statics.
		AppTesting.settle();
	}

	/**
	 * Sets the text directly, so the field's listeners see a single change, as they would from a
	 * paste.
	 */
	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Waits because the toast comes from a server reply; it fails after AppTesting's 15-second
	 * deadline.
	 */
	static void toastIs(final String text) {
		AppTesting.waitFor(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static void sawBroadcast(String action) {
		// Only the last broadcast sent by the application is checked, so a later unrelated
		// broadcast would hide an earlier expected one.
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals(action, sent.get(sent.size() - 1).getAction());
	}

	/**
	 * Returns the screen in either outcome; the caller tells them apart with isFinishing or the
	 * toast.
	 */
	static LoginActivity logIn(String name, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.userName, name);
		type(login, R.id.password, password);
		// Clearing toasts first means that any toast seen below comes from this login and not from
		// an earlier step.
		ShadowToast.reset();
		login.findViewById(R.id.login_btn).performClick();
		// Success finishes the screen and failure shows a toast, so waiting for either one covers
		// both outcomes.
		AppTesting.waitFor("the login reply", () -> login.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
		return login;
	}

	@Test
	public void logInKeepsTheUserAndReturns104() {
		LoginActivity login = logIn("alice01", "alice123");
		Store.User alice = backend.store().userByName("alice01");
		assertTrue(login.isFinishing());
		// 104 is the result code that login hands back to whichever screen started it.
		assertEquals(104, shadowOf(login).getResultCode());
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertTrue(Utility.IS_LOGIN);
		assertTrue(Utility.IS_LOGIN_IN_ROOM);
		assertEquals(alice.id, Utility.user.getUserid());
		assertEquals(alice.token, Utility.TOKEN);
		assertEquals(10000, Utility.amount);
		// The saved user holds the plain password, which changePasswordThenLogInWithIt later
		// checks after a change.
		User kept = TelvivexUserKeeper.readLastUserInfo(login);
		assertEquals("alice01", kept.getUsername());
		assertEquals("alice123", kept.getPassword());
		assertEquals(alice.sign, kept.getSign());
		// Other screens reload on this action; HomeTest's followed-rooms page depends on it.
		sawBroadcast("attention.refrush");
	}

	@Test
	public void wrongPasswordShowsTheServerMessage() {
		// The right user name with a wrong password, so the refusal comes from the server.
		LoginActivity login = logIn("alice01", "alice124");
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		assertFalse(Utility.IS_LOGIN);
		// The id stays 0 as AppTesting.resetApp left it, and the saved user is still the guest
		// created at start.
		assertEquals(0, Utility.user.getUserid());
		assertTrue(TelvivexUserKeeper.readLastUserInfo(login).getUsername().startsWith("游客"));
	}

	@Test
	public void registerFromLoginLogsInTheNewUser() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The right-hand nav button on login starts registration for a result, which is read back
		// below.
		login.findViewById(R.id.nav_right_btn).performClick();
		ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(RegistActivity.class.getName(), started.intent.getComponent().getClassName());
		RegistActivity regist = Robolectric.buildActivity(RegistActivity.class, started.intent).setup().get();
		type(regist, R.id.userName, "newbie1");
		type(regist, R.id.password, "secret1");
		// A non-zero start value makes the wait end only once the new user's balance of 0 has been
		// written, after the login that follows registration.
		Utility.amount = 77;
		regist.findViewById(R.id.login_btn).performClick();
		AppTesting.waitFor("the balance of the new user", () -> Utility.amount == 0);

		Store.User created = backend.store().userByName("newbie1");
		assertEquals("注册成功!", ShadowToast.getTextOfLatestToast());
		assertTrue(regist.isFinishing());
		assertTrue(Utility.IS_LOGIN);
		assertEquals(created.id, Utility.user.getUserid());
		assertEquals(created.token, Utility.TOKEN);
		assertEquals("secret1", TelvivexUserKeeper.readLastUserInfo(regist).getPassword());
		sawBroadcast("attention.refrush");
		assertEquals(106, shadowOf(regist).getResultCode());
		Intent result = shadowOf(regist).getResultIntent();
		assertEquals(created.id, ((User) result.getSerializableExtra("user")).getUserid());

		// Feeding register's result (code 106 carrying the user) back to login makes login finish
		// with its own 104, as if the user had logged in there.
		shadowOf(login).receiveResult(started.intent, 106, result);
		assertTrue(login.isFinishing());
		assertEquals(104, shadowOf(login).getResultCode());
	}

	/** Each rule once, in the code's order: every step still breaks the rules after it. */
	@Test
	public void registerRulesInOrder() {
		// check_btn toggles the password between plain and hidden: the first click shows it and
		// the second hides it again.
		RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
		EditText password = (EditText) regist.findViewById(R.id.password);
		regist.findViewById(R.id.check_btn).performClick();
		assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
		regist.findViewById(R.id.check_btn).performClick();
		assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

		// Counted before the attempts, so any local refusal that still created a user shows up as
		// a changed count.
		int users = backend.store().users().size();
		// The agreement box starts checked, so this click unchecks it and the agreement rule is
		// the first to fire.
		regist.findViewById(R.id.check_btn0).performClick();
		// A 3-character name and a 5-character password: each is one short of its rule.
		type(regist, R.id.userName, "1ab");
		type(regist, R.id.password, "12345");
		regist.findViewById(R.id.login_btn).performClick();
		assertEquals("请确认您已经阅读使用协议!", ShadowToast.getTextOfLatestToast());
		regist.findViewById(R.id.check_btn0).performClick();
		regist.findViewById(R.id.login_btn).performClick();
		assertEquals("用户名至少4位!", ShadowToast.getTextOfLatestToast());
		// Four characters pass the length rule; the password then fails its own length rule.
		type(regist, R.id.userName, "1abc");
		regist.findViewById(R.id.login_btn).performClick();
		assertEquals("密码至少6位!", ShadowToast.getTextOfLatestToast());
		type(regist, R.id.password, "123456");
		// The refusal with "!" is synchronous and sends no request, as the unchanged user count
		// below shows.
		regist.findViewById(R.id.login_btn).performClick();
		assertEquals("该用户名已存在!", ShadowToast.getTextOfLatestToast());
		assertEquals(users, backend.store().users().size());

		// A name that passes every local rule but is already taken reaches the server, whose
		// message has no "!" and has to be waited for.
		type(regist, R.id.userName, "alice01");
		regist.findViewById(R.id.login_btn).performClick();
		toastIs("该用户名已存在");
		assertFalse(regist.isFinishing());
		assertFalse(Utility.IS_LOGIN);
		assertEquals(users, backend.store().users().size());
	}

	@Test
	public void protocolPageFromRegister() throws Exception {
		RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
		// The protocol link opens ProtocolActivity, which loads the page from the APK's assets.
		regist.findViewById(R.id.protocol).performClick();
		ProtocolActivity protocol = AppTesting.nextStarted(ProtocolActivity.class);
		WebView web = (WebView) protocol.findViewById(R.id.web_view);
		assertEquals("file:///android_asset/gg_xiu/protocol.html", shadowOf(web).getLastLoadedUrl());
		// read() returns -1 on an empty asset, so this fails both for a missing file and for an
		// empty one.
		assertTrue(protocol.getAssets().open("gg_xiu/protocol.html").read() > 0);
	}

	/**
	 * The new-user walk: register, log out, log in, change the password, log in with the new one;
	 * no password goes in a request's URL.
	 */
	@Test
	public void changePasswordThenLogInWithIt() throws Exception {
		// ApiClient keeps its AsyncHttpClient in a private static field; reflection reaches the
		// underlying Apache client so an interceptor can record each request's URI.
		Field client = ApiClient.class.getDeclaredField("client");
		client.setAccessible(true);
		AbstractHttpClient http = (AbstractHttpClient) ((AsyncHttpClient) client.get(null)).getHttpClient();
		// The interceptor runs on the request pool's threads while the test reads the list, hence
		// a list that tolerates concurrent access.
		List<String> urls = new CopyOnWriteArrayList<String>();
		HttpRequestInterceptor seen = (request, context) -> urls.add(request.getRequestLine().getUri());
		http.addRequestInterceptor(seen);
		RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
		type(regist, R.id.userName, "walker1");
		type(regist, R.id.password, "first123");
		regist.findViewById(R.id.login_btn).performClick();
		AppTesting.waitFor("register", () -> regist.isFinishing());
		// resetApp logs out in memory only; the saved user is cleared on the next line so that the
		// login below starts as a guest.
		AppTesting.resetApp(); // a guest again
		TelvivexUserKeeper.clear(regist);
		assertTrue(logIn("walker1", "first123").isFinishing());

		PassWordActivity pass = Robolectric.buildActivity(PassWordActivity.class).setup().get();
		type(pass, R.id.password_old, "first123");
		type(pass, R.id.password_new, "second45");
		type(pass, R.id.password_new_2, "second45");
		pass.findViewById(R.id.nav_right_btn).performClick();
		AppTesting.waitFor("the change", () -> pass.isFinishing());
		assertEquals("密码修改成功!", ShadowToast.getTextOfLatestToast());
		assertEquals("second45", TelvivexUserKeeper.readLastUserInfo(pass).getPassword());
		sawBroadcast("passwordUpdateOk");

		// The password has changed, so the old one must now be refused and the new one accepted.
		AppTesting.resetApp();
		assertFalse(logIn("walker1", "first123").isFinishing());
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertTrue(logIn("walker1", "second45").isFinishing());
		// The client is static and shared with later tests, so the recorder is removed by its
		// lambda class before the assertions.
		http.removeRequestInterceptorByClass(seen.getClass());
		assertTrue(urls.toString(), urls.toString().contains("/user/updatePass"));
		// The leading and trailing ".*" let matches test the whole joined list for either
		// password.
		assertFalse(urls.toString(), urls.toString().matches(".*(first123|second45).*"));
	}

	/** Each rule once, in the code's order; then the server's check of the old password. */
	@Test
	public void changePasswordRulesInOrder() {
		// The password screen acts for whoever is logged in; the result is not checked here.
		logIn("bob01", "bob12345");
		PassWordActivity pass = Robolectric.buildActivity(PassWordActivity.class).setup().get();
		assertEquals("修改密码", ((TextView) pass.findViewById(R.id.home_tag_title)).getText().toString());
		// With every field empty, the old-password rule fires first.
		pass.findViewById(R.id.nav_right_btn).performClick();
		assertEquals("原密码不正确，请重新输入", ShadowToast.getTextOfLatestToast());
		// A wrong old password passes the local rule; only the server can tell it is wrong, which
		// is tested at the end.
		type(pass, R.id.password_old, "wrong999");
		pass.findViewById(R.id.nav_right_btn).performClick();
		assertEquals("新密码不能为空！", ShadowToast.getTextOfLatestToast());
		// 5 characters fail the length rule and 6 pass it.
		type(pass, R.id.password_new, "12345");
		pass.findViewById(R.id.nav_right_btn).performClick();
		assertEquals("密码长度不符合!", ShadowToast.getTextOfLatestToast());
		type(pass, R.id.password_new, "123456");
		type(pass, R.id.password_new_2, "123457");
		pass.findViewById(R.id.nav_right_btn).performClick();
		assertEquals("两次密码输入不一致!", ShadowToast.getTextOfLatestToast());
		// A mismatch also empties the first new-password field.
		assertEquals("", ((EditText) pass.findViewById(R.id.password_new)).getText().toString());

		// Both fields are filled again because the mismatch cleared the first one.
		type(pass, R.id.password_new, "123456");
		type(pass, R.id.password_new_2, "123456");
		pass.findViewById(R.id.nav_right_btn).performClick();
		toastIs("原密码错误");
		assertFalse(pass.isFinishing());
		// The refused change leaves the stored password as it was.
		assertEquals("bob12345", backend.store().userByName("bob01").password);
	}
}
