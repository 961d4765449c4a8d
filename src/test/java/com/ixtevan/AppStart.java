package com.ixtevan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): runs the app as a device would, from the manifest's launcher, under
 * Robolectric with the stand-in server running. It does the host's part only: it opens each
 * screen the app asks for, lets it settle, and writes a picture of it to target/start/.
 * Run by `mvn test -Dtest=AppStart`; its name keeps it out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		StandIn.start();
		File folder = new File("target/start");
		folder.mkdirs();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Class<?> screen = SplashActivity.class;
		for (int number = 1; screen != null && number <= 10; number++) {
			@SuppressWarnings("unchecked")
			Activity activity = Robolectric.buildActivity((Class<Activity>) screen, intent).setup().get();
			Screens.settle(1000);
			File picture = new File(folder, number + "-" + screen.getSimpleName() + ".png");
			picture(activity.getWindow().getDecorView(), picture);
			System.out.println("screen " + number + ": " + screen.getSimpleName() + " -> " + picture);
			intent = Screens.next(activity);
			screen = intent == null || intent.getComponent() == null ? null
					: Class.forName(intent.getComponent().getClassName());
		}
	}

	private static void picture(View view, File file) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
