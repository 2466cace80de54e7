/*
 * Launches the main screen as the launcher would, prints its visible labels and saves a PNG of it;
 * it asserts nothing. start() serves the word-list translator on a free local port and points the
 * app at it through the translate.host property. If the text system property is set, it types that
 * text and translates it both ways before the picture is taken. labels() and awaitReply() are also
 * used by MainScreenTest and TranslateTest.
 */
package com.raltevo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import english.to.tagalog.translate.R;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import translate.TranslateServer;

/** The start (README): Main2Activity launched under Robolectric, pointed at the translation stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xhdpi")
public class Start {

	@Test
	public void start() throws Exception {
		HttpServer server = TranslateServer.start(0);
		System.setProperty("translate.host", "http://127.0.0.1:" + server.getAddress().getPort());
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Main2Activity activity = Robolectric.buildActivity(Main2Activity.class, launch).setup().get();
		View screen = activity.getWindow().getDecorView();
		labels(screen, new ArrayList<>()).forEach(label -> System.out.println("label: " + label));

		String text = System.getProperty("text");
		if (text != null) {
			TextView input = activity.findViewById(R.id.etInput), output = activity.findViewById(R.id.tvOutput);
			input.setText(text);
			// Two rounds: translate, print the result under the to label, then reverse, which
			// moves the result into the input; "good morning" gives "magandang umaga" and then
			// "good morning" again.
			for (int direction = 0; direction < 2; direction++) {
				activity.findViewById(R.id.btnTrans).performClick();
				// The returned flag is ignored; a reply that never comes only costs the 20 s
				// limit.
				awaitReply(activity.findViewById(R.id.progressBar1), 20000);
				System.out.println(((TextView) activity.findViewById(R.id.translation_btn_to)).getText() + ": " + output.getText());
				activity.findViewById(R.id.translation_img_btn_reverse).performClick();
			}
		}
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		// FileOutputStream throws FileNotFoundException if the target directory does not exist.
		try (FileOutputStream png = new FileOutputStream("target/main-screen.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
		System.out.println("Picture of the screen: target/main-screen.png");
		server.stop(0);
	}

	/**
	 * Appends shown, non-empty TextView texts depth first to the list passed in and returns that
	 * same list, so callers pass a new one.
	 */
	static List<String> labels(View view, List<String> labels) {
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			labels.add(((TextView) view).getText().toString());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			labels(((ViewGroup) view).getChildAt(i), labels);
		}
		return labels;
	}

	/** Runs the main looper until a request has shown and hidden the spinner; tells whether one started. */
	static boolean awaitReply(View spinner, long millis) throws InterruptedException {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		boolean started = false;
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
			// When the looper is idle the reply is still on its way from a background thread, so
			// the loop sleeps briefly instead of spinning.
			if (looper.isIdle()) {
				Thread.sleep(10);
			} else {
				looper.runOneTask();
			}
			// started latches once the spinner is seen; if it never shows, as with an empty input,
			// the loop runs the full time and returns false.
			started |= spinner.getVisibility() == View.VISIBLE;
			if (started && spinner.getVisibility() != View.VISIBLE) {
				break;
			}
		}
		return started;
	}
}
