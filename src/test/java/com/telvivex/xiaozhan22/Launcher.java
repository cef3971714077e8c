/*
 * Runs the app's launch flow under Robolectric and prints what each screen shows, asserting
 * nothing. start builds the launcher activity from a MAIN/LAUNCHER intent, then keeps draining the
 * main looper. Whenever the app has started another activity, it builds that activity from the
 * recorded intent. show lets the looper settle, then prints the visible texts and image-button
 * ids, using collect to walk the activity's view tree and any showing dialog. The run ends once 8
 * seconds pass with no new activity started.
 */
package com.telvivex.xiaozhan22;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app on its host: the stand-in backend on this machine, then the launcher activity
 * under Robolectric, running the main looper and starting each activity the app starts, as the
 * activity manager would. Prints each screen reached with its visible texts (and its image
 * buttons, which have none). Run it with
 * mvn -q test -Dtest=Launcher (README).
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void start() throws Exception {
		System.out.println("backend: " + AppTesting.backend().apiUrl());
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity screen = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
		show(screen);
		// Each newly started activity pushes this deadline 8000 ms further out, so the loop stops
		// only after 8 quiet seconds: screens started at 1 s and 5 s end the run near 13 s.
		long quietUntil = System.currentTimeMillis() + 8000;
		while (System.currentTimeMillis() < quietUntil) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
			// Robolectric records startActivity calls instead of performing them. This takes the
			// next recorded intent off the queue, so each one is built once.
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null) {
				// The class to build comes from the intent's explicit component name.
				Class<? extends Activity> target = Class.forName(next.getComponent().getClassName())
						.asSubclass(Activity.class);
				screen = Robolectric.buildActivity(target, next).setup().get();
				show(screen);
				quietUntil = System.currentTimeMillis() + 8000;
			}
		}
		// Prints the last screen again, so its state after the quiet period is shown, including
		// whether it has finished.
		show(screen);
	}

	private static void show(Activity screen) throws InterruptedException {
		// 100 idles 20 ms apart give background work about 2 seconds of wall time to post its
		// results before the tree is read.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		List<String> texts = new ArrayList<String>();
		List<String> buttons = new ArrayList<String>();
		collect(screen.getWindow().getDecorView(), texts, buttons);
		// Only the most recent dialog is read, and only while it shows; its window is a separate
		// tree from the activity's decor view.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			collect(dialog.getWindow().getDecorView(), texts, buttons);
		}
		System.out.println("== " + screen.getClass().getSimpleName() + (screen.isFinishing() ? " (finished)" : ""));
		System.out.println("   texts: " + texts);
		System.out.println("   image buttons: " + buttons);
	}

	private static void collect(View view, List<String> texts, List<String> buttons) {
		// Returning here drops the view's whole subtree too, since isShown is false under a hidden
		// parent.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ImageButton && view.getId() > 0) {
			buttons.add(view.getResources().getResourceEntryName(view.getId()));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts, buttons);
			}
		}
	}
}
