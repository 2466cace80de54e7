/*
 * Hosts the translator: a toolbar with a navigation drawer, a HomeFragment in the content area,
 * and from/to labels. The text of the from label decides the translation direction, the
 * recognition language and the voice. Swapping the labels also swaps the fragment's texts, and
 * recognized speech is fed into the fragment's input. Two text-to-speech engines, English and
 * Filipino, live as long as the activity and are shut down in onDestroy. Pressing back while the
 * drawer is closed asks for confirmation before quitting.
 */
package com.raltevo;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;

import english.to.tagalog.translate.R;

import java.util.ArrayList;
import java.util.Locale;

public class Main2Activity extends AppCompatActivity {
	NavigationView navigationView;
	DrawerLayout drawerLayout;

	private Button fromButton;
	private Button toButton;
	private ImageButton reverseButton;

	// request code of the speech recognizer activity
	private final int REQ_CODE_SPEECH_INPUT = 100;

	/**
	 * Lets label swaps and speech results reach the fragment; onCreate sets it to a new instance
	 * or to the one the fragment manager restored.
	 */
	private HomeFragment homeFragment;

	private TextToSpeech filipinoTts;
	private TextToSpeech englishTts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main2);
		Toolbar toolbar = findViewById(R.id.toolbar_main);
		setSupportActionBar(toolbar);
		drawerLayout = findViewById(R.id.drawer_layout);
		navigationView = findViewById(R.id.nav_view);

		androidx.appcompat.app.ActionBarDrawerToggle toggle = new androidx.appcompat.app.ActionBarDrawerToggle(
				this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

		drawerLayout.addDrawerListener(toggle);
		toggle.syncState();

		// Only a first start adds the fragment; after recreation the fragment manager has already
		// restored it, and adding it again would stack a second copy.
		if (savedInstanceState == null) {
			homeFragment = new HomeFragment();
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			fragmentTransaction.add(R.id.nav_host_fragment, homeFragment);
			fragmentTransaction.commit();
		} else {
			homeFragment = (HomeFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
		}

		fromButton = findViewById(R.id.translation_btn_from);
		toButton = findViewById(R.id.translation_btn_to);
		reverseButton = findViewById(R.id.translation_img_btn_reverse);

		// Each engine gets its locale in its own init callback, and only when init succeeded.
		filipinoTts = new TextToSpeech(this, status -> {
			if(status == TextToSpeech.SUCCESS) {
				filipinoTts.setLanguage(new Locale("fil", "PH"));
			}
		});

		englishTts = new TextToSpeech(this, status -> {
			if(status == TextToSpeech.SUCCESS) {
				englishTts.setLanguage(new Locale("en", "US"));
			}
		});

		// One rotation is attached to the reverse button and is played on whichever of the three
		// buttons is tapped before the swap.
		final Animation myRotation = AnimationUtils.loadAnimation(
				Main2Activity.this, R.anim.rotate);
		reverseButton.setAnimation(myRotation);

		fromButton.setOnClickListener(v -> {
			v.startAnimation(myRotation);
			swapLanguages();
		});

		toButton.setOnClickListener(v -> {
			v.startAnimation(myRotation);
			swapLanguages();
		});

		reverseButton.setOnClickListener(v -> {
			v.startAnimation(myRotation);
			swapLanguages();
		});

		// Items without a case only close the drawer; returning true marks the selection as
		// handled.
		navigationView.setNavigationItemSelectedListener(
				(MenuItem menuItem) -> {
					switch (menuItem.getItemId()){
						case R.id.nav_about:
							Intent intent = new Intent(getBaseContext(),AboutActivity.class);
							startActivity(intent);
							break;
						case R.id.nav_rate:
							String packageName = getPackageName();
							try{
								Intent i = new Intent(Intent.ACTION_VIEW,
										Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
								startActivity(i);
							}catch (Exception e){}
							break;

						case R.id.nav_privacy:
							Uri uri = Uri.parse("https://www.app-maker.example/privacy-policy/");
							startActivity(new Intent(Intent.ACTION_VIEW, uri));

					}

					drawerLayout.closeDrawer(GravityCompat.START);
					return true;
				});

	}

	/**
	 * Only the label texts change, but every direction decision reads fromButton's label, so this
	 * one swap flips translation, recognition and voice together.
	 */
	private void swapLanguages() {
		String from = fromButton.getText().toString();
		String to = toButton.getText().toString();
		toButton.setText(from);
		fromButton.setText(to);
		homeFragment.swapTexts();
	}

	public void speak(String text, boolean topView) {
		// && binds tighter than ||. With from "English", top text goes to the English engine and
		// bottom text to the Filipino one; with from "Tagalog" it is the reverse. A label starting
		// with neither prefix speaks nothing, and QUEUE_FLUSH drops any speech still playing.
		if(topView && fromButton.getText().toString().toLowerCase().startsWith("eng") || !topView && fromButton.getText().toString().toLowerCase().startsWith("tag")) {
			englishTts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
		} else if(topView && fromButton.getText().toString().toLowerCase().startsWith("tag") || !topView && fromButton.getText().toString().toLowerCase().startsWith("eng")){
			filipinoTts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
		}
	}

	/*
	 * Language used for speech recognition
	 */
	public String getSpeechLanguage() {
		// A from label starting with "tag", in any letter case, selects Filipino recognition; any
		// other label selects US English.
		if(fromButton.getText().toString().toLowerCase().startsWith("tag")){
			return "fil_PH";
		}else{
			return "en_US";
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {

			// for voice input
			case REQ_CODE_SPEECH_INPUT: {
				if (resultCode == RESULT_OK && null != data) {

					ArrayList<String> result = data
							.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
					// The first entry is the recognizer's best match; other request codes and
					// cancelled results leave the input untouched.
					String inputSpeech = result.get(0);
					homeFragment.setInputText(inputSpeech);

				}
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
			drawerLayout.closeDrawer(GravityCompat.START);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Stops any speech in progress and releases each engine.
		if(englishTts != null) {
			englishTts.stop();
			englishTts.shutdown();
		}

		if(filipinoTts != null) {
			filipinoTts.stop();
			filipinoTts.shutdown();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The key is intercepted only while the drawer is closed; with the drawer open it falls
		// through to the default handling, and onBackPressed closes the drawer.
		if (keyCode == KeyEvent.KEYCODE_BACK && !drawerLayout.isDrawerOpen(GravityCompat.START)) {

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

			// The first builder is replaced on both branches; API 21 and later get a light
			// Material alert theme.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// Do something for lollipop and above versions
				alertDialogBuilder = new AlertDialog.Builder(this,
						android.R.style.Theme_Material_Light_Dialog_Alert);
			} else {
				// do something for phones running an SDK before lollipop

				alertDialogBuilder = new AlertDialog.Builder(this);
			}

			alertDialogBuilder.setTitle(getString(R.string.app_name));
			alertDialogBuilder.setIcon(R.drawable.ic_launcher);
			alertDialogBuilder.setMessage("Are You Sure You Want To Quit?");
			alertDialogBuilder
					.setPositiveButton("Yes",
							(dialog, which) -> finish())
					.setNegativeButton("Rate App",
							(dialog,i) -> {
								// Tries the store app's URI first and falls back to the web page
								// when no activity can open it.
								String packageName = this.getPackageName();
								try {
									Intent intent = new Intent(Intent.ACTION_VIEW,
											Uri.parse("market://details?id=" + packageName));
									startActivity(intent);

								} catch (ActivityNotFoundException anfe) {
									Intent intent = new Intent(
											Intent.ACTION_VIEW,
											Uri.parse("http://play.google.com/store/apps/details?id="
													+ packageName));
									startActivity(intent);
								}
							});
			alertDialogBuilder.show();
			// Consumes the key, so the activity stays open until the user confirms with Yes.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Starts the recognizer in the language from getSpeechLanguage, and the result arrives in
	 * onActivityResult under REQ_CODE_SPEECH_INPUT. A device without a recognizer gets a toast
	 * instead.
	 */
	public void startVoiceInput() {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, getSpeechLanguage());
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speak to record text");

		try {
			startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(getApplicationContext(),
					"Sorry your device not supported", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * A from label starting with "eng" makes Tagalog ("tl") the target, and any other label makes
	 * English ("en") the target; HomeFragment.translate derives the source from this code.
	 */
	public String getTargetLanguage() {
		if(fromButton.getText().toString().toLowerCase().startsWith("eng")){
			return "tl";
		}else{
			return "en";
		}
	}
}
