/*
 * Tests translating against the local word-list server: each test starts it on a free port, points
 * translate.host at it before building the activity, and stops it afterwards. translate() types
 * the text, clicks the translate button and waits through Start.awaitReply, whose result tells
 * whether the spinner showed, that is whether a request began.
 */
package com.raltevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import english.to.tagalog.translate.R;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import translate.TranslateServer;

@RunWith(RobolectricTestRunner.class)
public class TranslateTest {
	private HttpServer server;
	private Main2Activity activity;
	private TextView input, output;

	@Before
	public void start() throws Exception {
		server = TranslateServer.start(0);
		System.setProperty("translate.host", "http://127.0.0.1:" + server.getAddress().getPort());
		activity = Robolectric.setupActivity(Main2Activity.class);
		input = activity.findViewById(R.id.etInput);
		output = activity.findViewById(R.id.tvOutput);
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private boolean translate(String text, long millis) throws InterruptedException {
		input.setText(text);
		activity.findViewById(R.id.btnTrans).performClick();
		return Start.awaitReply(activity.findViewById(R.id.progressBar1), millis);
	}

	@Test
	public void translatesEachWayAndKeepsAmpersands() throws Exception {
		InputMethodManager keyboard = activity.getSystemService(InputMethodManager.class);
		shadowOf(activity).setCurrentFocus(input);
		keyboard.showSoftInput(input, 0);
		// The words are looked up in lower case, so "Good morning friend" gives "magandang umaga
		// kaibigan".
		assertTrue(translate("Good morning friend", 20000));
		assertEquals("magandang umaga kaibigan", output.getText().toString());
		// The soft keyboard shown just before must be hidden by translating.
		assertFalse(shadowOf(keyboard).isSoftInputVisible());
		assertTrue(translate("salt & pepper", 20000));
		// The server splits the query on & and URL-decodes it, so "&" surviving shows the app
		// encoded the text.
		assertEquals("asin & paminta", output.getText().toString());

		activity.findViewById(R.id.translation_img_btn_reverse).performClick();
		assertTrue(translate("salamat kaibigan", 20000));
		// After reversing, the words are looked up the other way: "salamat kaibigan" gives "thank
		// friend".
		assertEquals("thank friend", output.getText().toString());
	}

	@Test
	public void emptyInputSendsNothing() throws Exception {
		// No spinner ever shows, so awaitReply waits the whole second and returns false.
		assertFalse(translate("", 1000));
	}

	@Test
	public void failedRequestHidesSpinnerAndKeepsOutput() throws Exception {
		// Binding and then closing a socket leaves a local port nothing listens on, so the request
		// fails to connect.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("translate.host", "http://127.0.0.1:" + closed.getLocalPort());
		}
		output.setText("kept");
		assertTrue(translate("good morning", 20000));
		// The spinner showed (awaitReply returned true) and must be hidden again after the
		// failure.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.progressBar1).getVisibility());
		assertEquals("kept", output.getText().toString());
	}
}
