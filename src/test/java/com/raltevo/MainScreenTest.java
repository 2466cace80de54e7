/*
 * Robolectric tests of Main2Activity's controls other than translating: the language labels, copy,
 * paste, clear, share, the two speech voices, voice input, the navigation drawer, the back-key
 * dialog and the about screen. Each test gets a freshly set-up activity from start(), drives it
 * through tap() or direct calls, and checks the four texts, toasts, dialogs and the intents it
 * started. tap() idles the main looper after the click, so work the click posts has run before any
 * assertion. Started intents are read one at a time from the activity shadow with
 * getNextStartedActivity, so each check consumes the intent the last tap caused, and null means
 * the tap started nothing.
 */
package com.raltevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import english.to.tagalog.translate.R;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	/**
	 * Application id the store links must carry; it is the package of the app's R class, not the
	 * com.raltevo package of these tests.
	 */
	private static final String PACKAGE = "english.to.tagalog.translate";
	private Main2Activity activity;
	/**
	 * Looked up once per test in start(); when a test replaces activity, as the rotation test
	 * does, these still point at the first activity's views.
	 */
	private TextView from, to, input, output;
	private ClipboardManager clipboard;

	@Before
	public void start() {
		// setupActivity takes the activity through create, start and resume and makes it visible,
		// so its views are laid out and isShown() can be true.
		activity = Robolectric.setupActivity(Main2Activity.class);
		from = activity.findViewById(R.id.translation_btn_from);
		to = activity.findViewById(R.id.translation_btn_to);
		input = activity.findViewById(R.id.etInput);
		output = activity.findViewById(R.id.tvOutput);
		clipboard = activity.getSystemService(ClipboardManager.class);
	}

	private void tap(int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Compares all four texts as one list in the order from, to, input, output, so a failure shows
	 * every field at once.
	 */
	private void texts(String from, String to, String input, String output) {
		assertEquals(Arrays.asList(from, to, input, output), Arrays.asList(this.from.getText().toString(),
				this.to.getText().toString(), this.input.getText().toString(), this.output.getText().toString()));
	}

	@Test
	public void startsWithLabelsAndTheHomeFragment() {
		// Start.labels walks the view tree depth first and skips hidden or empty TextViews, so the
		// expected list fixes the on-screen order as well as the texts.
		List<String> labels = Start.labels(activity.getWindow().getDecorView(), new ArrayList<>());
		assertEquals(Arrays.asList(activity.getString(R.string.app_name), "English", "Tagalog", "Ad banner"), labels);
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment) instanceof HomeFragment);

		// recreate() destroys and rebuilds the activity as a rotation does; a single fragment
		// afterwards shows the home fragment was restored, not added a second time.
		activity = Robolectric.buildActivity(Main2Activity.class).setup().recreate().get(); // as on rotation
		assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
		// Only checks that the rebuilt activity's button works without throwing; no texts are
		// compared because from, to, input and output still hold the first activity's views.
		tap(R.id.translation_btn_from);
	}

	@Test
	public void eachLanguageControlSwapsLabelsAndTexts() {
		// Each control reverses the direction, so two taps return to the start, and the texts are
		// set again at the top of each round.
		for (int control : new int[] {R.id.translation_btn_from, R.id.translation_btn_to, R.id.translation_img_btn_reverse}) {
			input.setText("good");
			output.setText("magandang");
			tap(control);
			// A swap exchanges the labels and moves the texts across: "good" in input and
			// "magandang" in output become "magandang" in input and "good" in output.
			texts("Tagalog", "English", "magandang", "good");
			assertEquals("en", activity.getTargetLanguage());
			tap(control);
			texts("English", "Tagalog", "good", "magandang");
			assertEquals("tl", activity.getTargetLanguage());
		}
	}

	@Test
	public void copyPasteAndClear() {
		input.setText("kept");
		tap(R.id.btnCopy);
		tap(R.id.btnPaste);
		// With an empty output, copy puts nothing on the clipboard and shows no toast, so paste
		// leaves the input as it was; this also shows copy takes the output, not the input.
		assertFalse(clipboard.hasPrimaryClip());
		assertNull(ShadowToast.getLatestToast());
		texts("English", "Tagalog", "kept", "");

		output.setText("salamat");
		tap(R.id.btnCopy);
		assertEquals("Copied to clipboard", ShadowToast.getTextOfLatestToast());
		tap(R.id.btnPaste);
		texts("English", "Tagalog", "salamat", "salamat");
		// Clear empties only the input field; the output keeps its text.
		tap(R.id.btnClear);
		texts("English", "Tagalog", "", "salamat");
	}

	@Test
	public void sharesTheOutputThroughAChooser() {
		tap(R.id.btnShare);
		// An empty output starts nothing at all.
		assertNull(shadowOf(activity).getNextStartedActivity());
		output.setText("salamat");
		tap(R.id.btnShare);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		// The send intent travels inside the chooser as its EXTRA_INTENT, so its action, type,
		// text and subject are read from there.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Arrays.asList(Intent.ACTION_CHOOSER, Intent.ACTION_SEND, "text/plain", "salamat", "Share translation"),
				Arrays.asList(chooser.getAction(), send.getAction(), send.getType(),
						send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_SUBJECT)));
	}

	/**
	 * Reads the activity's TextToSpeech field of that name by reflection, so renaming that field
	 * in Main2Activity makes getDeclaredField throw NoSuchFieldException.
	 */
	private TextToSpeech engine(String name) throws Exception {
		Field field = Main2Activity.class.getDeclaredField(name);
		field.setAccessible(true);
		return (TextToSpeech) field.get(activity);
	}

	@Test
	public void speaksEachFieldInTheVoiceOfItsLanguage() throws Exception {
		TextToSpeech english = engine("englishTts"), filipino = engine("filipinoTts");
		// The test calls each engine's init listener with SUCCESS itself; that call is what makes
		// the activity set the languages checked next.
		shadowOf(english).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		shadowOf(filipino).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals(Locale.US, shadowOf(english).getCurrentLanguage());
		assertEquals(new Locale("fil", "PH"), shadowOf(filipino).getCurrentLanguage());
		input.setText("good");
		output.setText("magandang");
		tap(R.id.speakTop);
		tap(R.id.speakBottom);
		assertEquals(Arrays.asList("good"), shadowOf(english).getSpokenTextList());
		assertEquals(Arrays.asList("magandang"), shadowOf(filipino).getSpokenTextList());

		// After the swap, the top field holds "magandang" and the bottom "good", yet each list
		// just grows by the same word, which shows the voice follows the text's language, not the
		// field.
		tap(R.id.translation_btn_from);
		tap(R.id.speakTop);
		tap(R.id.speakBottom);
		assertEquals(Arrays.asList("good", "good"), shadowOf(english).getSpokenTextList());
		assertEquals(Arrays.asList("magandang", "magandang"), shadowOf(filipino).getSpokenTextList());
	}

	@Test
	public void voiceInputListensInTheFromLanguage() {
		tap(R.id.btnMicrophone);
		// The recognizer is asked in the from language: en_US at first, fil_PH after the swap.
		assertEquals("en_US", shadowOf(activity).getNextStartedActivity().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
		tap(R.id.translation_btn_from);
		tap(R.id.btnMicrophone);
		Intent asked = shadowOf(activity).getNextStartedActivity();
		assertEquals("fil_PH", asked.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
		// Of the two recognized alternatives, only the first reaches the input field.
		shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
				RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("salamat", "salamat po"))));
		assertEquals("salamat", input.getText().toString());

		// With checkActivities on, startActivity throws ActivityNotFoundException when nothing can
		// handle the intent, which the activity must turn into this toast.
		shadowOf(activity.getApplication()).checkActivities(true);
		tap(R.id.btnMicrophone);
		assertEquals("Sorry your device not supported", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void drawerItemsOpenTheirPagesAndCloseTheDrawer() {
		DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
		NavigationView navigation = activity.findViewById(R.id.nav_view);
		int[] items = {R.id.nav_about, R.id.nav_rate, R.id.nav_privacy};
		String[] pages = {AboutActivity.class.getName(), "https://play.google.com/store/apps/details?id=" + PACKAGE,
				"https://www.app-maker.example/privacy-policy/"};
		// The loop runs once past the last item: that extra round presses back instead of picking
		// an item and expects the drawer to close without a dialog.
		for (int i = 0; i <= items.length; i++) {
			// Opening without animation puts the drawer fully open at once, so each round starts
			// from the same state.
			drawer.openDrawer(GravityCompat.START, false);
			if (i < items.length) navigation.getMenu().performIdentifierAction(items[i], 0);
			else assertNull(pressBack()); // back closes the drawer and asks nothing
			// Sixty frames of 16 ms give the closing animation close to a second to finish.
			for (int frame = 0; frame < 60; frame++) { // Robolectric draws no frames that would move the drawer
				drawer.computeScroll();
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			}
			assertFalse(drawer.isDrawerOpen(GravityCompat.START));
			if (i == items.length) break;
			Intent page = shadowOf(activity).getNextStartedActivity();
			// About is started by its class, with no data, so its component is compared; rate and
			// privacy carry their address as data.
			assertEquals(pages[i], page.getData() == null ? page.getComponent().getClassName() : page.getDataString());
		}
	}

	/**
	 * The down event must be consumed (dispatchKeyEvent returns true); the returned dialog is the
	 * latest one shown in this test, not necessarily by this press, and null if none has shown.
	 */
	private AlertDialog pressBack() {
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void backKeyAsksBeforeQuittingAndOffersTheStorePage() {
		pressBack().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Without any handler registered, the negative button starts the market: link.
		assertEquals("market://details?id=" + PACKAGE, shadowOf(activity).getNextStartedActivity().getDataString());

		String web = "http://play.google.com/store/apps/details?id=" + PACKAGE;
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		// Makes the web store link resolvable; with checkActivities on, the market: link is not,
		// so the test expects the activity to start the web link instead.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
		shadowOf(activity.getApplication()).checkActivities(true);
		pressBack().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(web, shadowOf(activity).getNextStartedActivity().getDataString());
		// Offering the store page does not quit the activity.
		assertFalse(activity.isFinishing());

		pressBack().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aboutScreenShowsItsPage() {
		AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
		assertEquals(Arrays.asList(about.getString(R.string.app_name), "Connect with us", "Contact us", "Visit our website",
				"Rate us on the Play Store"), Start.labels(about.getWindow().getDecorView(), new ArrayList<>()));
		// The image view comes from the about-page library's own R class; a non-null drawable
		// shows the page set an image on it.
		assertTrue(((ImageView) about.findViewById(mehdi.sakout.aboutpage.R.id.image)).getDrawable() != null);
	}
}
