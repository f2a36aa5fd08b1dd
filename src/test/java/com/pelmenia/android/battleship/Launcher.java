/*
 * Works as a runnable start-up check rather than a real assertion. It finds the launcher activity
 * from the manifest instead of naming a class and starts it through the same launcher intent.
 * Native graphics mode makes the drawing produce real pixels. After an exact layout at display
 * size, the screen is saved as a PNG and the view tree is walked to list the buttons.
 */
package com.pelmenia.android.battleship;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command's host: resolves the launcher intent, starts that activity under Robolectric,
 * draws its screen to target/start.png and prints the words on its buttons. Run it with
 * mvn -B test -Dtest=Launcher.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	public void start() throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(intent, 0).get(0);
		Class<? extends Activity> cls = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
		// The intent is pointed at the resolved component, so the activity receives the same
		// launcher intent the system would send.
		Activity activity = Robolectric.buildActivity(cls, intent.setClassName(launcher.activityInfo.packageName,
				launcher.activityInfo.name)).setup().get();

		View screen = activity.getWindow().getDecorView();
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		int height = activity.getResources().getDisplayMetrics().heightPixels;
		// EXACTLY specs at the display size, followed by layout, give every view its final bounds
		// before the draw call.
		screen.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			// PNG is lossless, so the quality argument of 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Started " + cls.getName() + ", screen written to target/start.png");
		printButtons(screen);
	}

	private static void printButtons(View view) {
		// A button is printed and its children are not visited. Other groups are walked depth
		// first, so buttons are listed in layout order.
		if (view instanceof android.widget.Button) {
			System.out.println("[" + ((TextView) view).getText() + "]" + (view.isEnabled() ? "" : " (disabled)"));
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printButtons(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
