/*
 * Launches HomeActivity under Robolectric against the stub server and lets the start-up requests
 * finish. It then prints the action bar title, the visible texts and any open dialog, and saves a
 * PNG of the window. It asserts nothing; its output is meant to be read. Answers to requests
 * arrive on the main looper, which is why the wait loop idles it.
 */
package com.gardelor;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gardelor.model.TempHandler;
import com.gardelor.model.data.AppState;
import com.gardelor.stub.StubServer;
import com.gardelor.view.activity.HomeActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start (README): runs the launcher HomeActivity in Robolectric against the server stand-in,
 * prints the texts on screen and writes target/start.png. It checks nothing; surefire skips it
 * unless it is named with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class AppStart {

	@Test
	public void start() throws Exception {
		StubServer.start();
		HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();

		// The start-up requests answer on the main looper; the message of the day comes last.
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end && !(TempHandler.isMessageOfTheDayShown()
				&& AppState.getAppState().lastNewsRefresh != null && AppState.getAppState().lastTLDsRefresh != null)) {
			// The sleep gives the request threads time to post their answers before the looper
			// runs them.
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}

		View root = activity.getWindow().getDecorView();
		System.out.println("== Screen: " + activity.getSupportActionBar().getTitle());
		printTexts(root);
		// Only the latest dialog is reported, and only while it is still showing.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== Dialog: " + shadowOf(dialog).getTitle());
			System.out.println(shadowOf(dialog).getMessage());
		}

		// The bitmap takes the size of the laid-out decor view; the NATIVE graphics mode lets draw
		// render real pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// try-with-resources closes the file even if compress fails; the target directory must
		// already exist or the stream throws.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== Picture: target/start.png");
	}

	private static void printTexts(View view) {
		// A view that is not VISIBLE is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
