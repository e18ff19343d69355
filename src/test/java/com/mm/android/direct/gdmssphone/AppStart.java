/*
 * Drives an app start inside the JVM. Each activity that the current one starts is built and set
 * up in turn until none is pending, so the last one built is the screen a user would end on. That
 * screen is then dumped twice: as the shown TextView texts, found by a depth-first walk, and as a
 * PNG of the decor view.
 */
package com.mm.android.direct.gdmssphone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: does the Android host's part under Robolectric. Launches MainActivity (with the push
 * extras when -Dpush.msg, -Dpush.source, -Dpush.NoAnswerCall are given), follows each activity
 * started, then prints the top activity and its texts and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		String msg = System.getProperty("push.msg");
		if (msg != null) {
			// The extras match those a push brings. push.source defaults to 0 and
			// push.NoAnswerCall to true when they are unset, and a non-numeric push.source makes
			// parseInt throw.
			intent.putExtra("type", true).putExtra("msg", msg)
					.putExtra("source", Integer.parseInt(System.getProperty("push.source", "0")))
					.putExtra("NoAnswerCall", Boolean.parseBoolean(System.getProperty("push.NoAnswerCall", "true")));
		}
		Activity top = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		Intent next;
		while ((next = shadowOf(top).getNextStartedActivity()) != null) {
			// The started intent names its target only by class name, so the class is loaded by
			// reflection; asSubclass throws if it is not an Activity.
			Class<? extends Activity> c = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			top = Robolectric.buildActivity(c, next).setup().get();
			// Idling the main looper runs posted work, which may start yet another activity,
			// before the loop checks again.
			shadowOf(Looper.getMainLooper()).idle();
		}
		View root = top.getWindow().getDecorView();
		System.out.println("Top activity: " + top.getClass().getName());
		printTexts(root);
		// Sized from the decor view's layout; NATIVE graphics mode makes draw produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/start.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen written to target/start.png");
	}

	private static void printTexts(View view) {
		// A TextView prints only while shown, and its own children are not walked; buttons extend
		// TextView, so their labels print too.
		if (view instanceof TextView && view.isShown()) {
			System.out.println("  " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
