package com.telvivex.xiaozhan22;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.telvivex.xiaozhansdk.RoomBaseActivity;
import com.telvivex.xiaozhansdk.dal.Room;
import com.telvivex.xiaozhansdk.sockets.SocketsServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import stubs.server.Backend;
import stubs.server.RoomClient;
import stubs.server.Store;

/**
 * What the room tests share: entering a room as the hall does (a Room in the "room" extra), the
 * chat pages made ready as their script would (it calls android.onReady() once loaded; no
 * JavaScript runs here), and another user in the room as a plain client of the room server.
 */
public final class RoomTesting {
	private static ActivityController<RoomActivity> controller;

	public static RoomActivity enter(int roomId) {
		Room room = new Room();
		room.setRoomid(roomId);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoomActivity.class).putExtra("room", room);
		controller = Robolectric.buildActivity(RoomActivity.class, intent).setup();
		AppTesting.waitFor("the room login", () -> SocketsServer.getInstance().getM_arrUserInfo().size() > 0);
		ready(controller.get());
		return controller.get();
	}

	/** Leaves the room as the back button does: the activity finishes and is destroyed. */
	public static void leave() {
		if (controller != null) {
			controller.get().finish();
			controller.pause().stop().destroy();
			controller = null;
		}
	}

	public static void ready(RoomActivity room) {
		call(bridge(room, com.telvivex.xiaozhansdk.R.id.web_view), "onReady");
		call(bridge(room, com.telvivex.xiaozhansdk.R.id.web_view_private), "onReady");
	}

	/** The object the chat page reaches as window.android. */
	public static Object bridge(RoomActivity room, int webViewId) {
		return shadowOf((WebView) room.findViewById(webViewId)).getJavascriptInterface("android");
	}

	/** A private field of the room (static ones with owner null). */
	public static Object field(Object owner, String name) throws Exception {
		Field f = RoomBaseActivity.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/** Calls a bridge method as the page does. */
	public static void call(Object bridge, String method, Object... args) {
		try {
			for (Method m : bridge.getClass().getMethods()) {
				if (m.getName().equals(method)) {
					m.setAccessible(true);
					m.invoke(bridge, args);
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What the app last loaded into a chat page (a javascript: call). */
	public static String lastLoaded(RoomActivity room, int webViewId) {
		return shadowOf((WebView) room.findViewById(webViewId)).getLastLoadedUrl();
	}

	/** Another user in the room: a plain client of the room server, logged in with its token. */
	public static RoomClient client(Backend backend, String name, int roomId) throws Exception {
		Store.User user = backend.store().userByName(name);
		return RoomClient.login(backend.store().roomPort(), roomId, user.id, user.token);
	}
}
