/*
 * Runs the translator screen: an input field, an output view, and buttons to translate, copy,
 * paste, clear, share, dictate and read aloud. Translation sends the input to a web translation
 * endpoint through an asynchronous HTTP client. It joins the returned segments into the output
 * view, and the progress bar shows while the request runs. The hosting Main2Activity supplies the
 * target language, voice input and speech output. It calls back into setInputText and swapTexts.
 */
package com.raltevo;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import english.to.tagalog.translate.R;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeFragment extends Fragment {
	FloatingActionButton translateButton, pasteButton,
			copyButton, clearButton, shareButton, micButton, speakTopButton, speakBottomButton;
	EditText inputText;
	TextView outputText;
	AdView adView;
	/**
	 * This is the host activity, cast in onCreateView, and every button action goes through it, so
	 * the fragment only works inside Main2Activity.
	 */
	Main2Activity activity;
	ProgressBar progressBar;

	/**
	 * Takes the target language code. If URL encoding throws, the raw text goes into the query
	 * unencoded.
	 */
	private void translate(String dir) {
		String quoted = null;
		try {
			quoted = URLEncoder.encode(inputText.getText().toString(), "utf-8");
		} catch (Exception e) {
			quoted = inputText.getText().toString();
		}
		// The source is the other language: target "en" gives source "tl", and any other target,
		// such as "tl", gives source "en".
		String fromDir = dir=="en"?"tl":"en";


		// The host can be overridden with the translate.host system property, and the three
		// placeholders are then filled; input "hi there" with target "tl" yields sl=en, tl=tl,
		// q=hi+there.
		String url = System.getProperty("translate.host", "https://translate.googleapis.com") + "/translate_a/single?client=gtx&dt=t&ie=UTF-8&oe=UTF-8&&sl={sl}&tl={tl}&q={word}";
		url = url.replace("{word}",quoted);
		url = url.replace("{tl}",dir);
		url = url.replace("{sl}",fromDir);

		AsyncHttpClient client = new AsyncHttpClient();
		// The query is encoded above; the client's own re-encoding would decode %26 back to "&".
		client.setURLEncodingEnabled(false);
		Log.w("Translator", "sending " + url);
		client.get(url, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// request answered with JSONObject body
				Log.w("Translator", "success json object" + response);

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				// request answered with JSONArray body
				Log.w("Translator", "success got json array" + response);
				// The body's first element holds one entry per sentence segment, and each entry's
				// first item is its translated text; two segments "Hello. " and "World." join to
				// "Hello. World.".
				String resultString = "";
				try {
					int segments = response.getJSONArray(0).length();
					for(int i=0; i<segments; i++){
						String answer = response.getJSONArray(0).getJSONArray(i).getString(0);
						resultString+=answer;
					}
					outputText.setText(resultString);
				} catch (Exception e) {}

				// Parse errors are swallowed and leave the previous output in place, but the
				// progress bar is hidden either way.
				progressBar.setVisibility(View.INVISIBLE);

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable t) {
				// request failed
				progressBar.setVisibility(View.INVISIBLE);
			}

			// Forwards to the String form so the progress bar is hidden here as well.
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject response) {
				// a failure with no body (nothing listening) arrives in this form
				onFailure(statusCode, headers, (String) null, t);
			}
		});

	}

	/**
	 * If no view has focus, reading its window token throws, and the swallowed exception leaves
	 * the keyboard as it is.
	 */
	private void hideKeyboard(){
		try{
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
		}catch (Exception e){}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home, container, false);
		micButton = view.findViewById(R.id.btnMicrophone);
		speakBottomButton = view.findViewById(R.id.speakBottom);
		speakTopButton = view.findViewById(R.id.speakTop);
		progressBar = view.findViewById(R.id.progressBar1);
		inputText = view.findViewById(R.id.etInput);
		outputText = view.findViewById(R.id.tvOutput);
		translateButton = view.findViewById(R.id.btnTrans);
		clearButton = view.findViewById(R.id.btnClear);
		copyButton = view.findViewById(R.id.btnCopy);
		pasteButton = view.findViewById(R.id.btnPaste);
		shareButton = view.findViewById(R.id.btnShare);
		adView = view.findViewById(R.id.adViewN1);
		activity = (Main2Activity) getActivity();

		micButton.setOnClickListener(v -> {
			try{
				activity.startVoiceInput();
			}catch (Exception e){}
		});

		// Copy and share act only when the output holds text, so an empty result never reaches the
		// clipboard or a share chooser.
		copyButton.setOnClickListener(v -> {
			try{
			 if (outputText.getText().length() > 0) {
				 ClipboardManager clipboard = (ClipboardManager)activity.getSystemService(Activity.CLIPBOARD_SERVICE);
				 ClipData clip = ClipData.newPlainText("text", outputText.getText());
				 clipboard.setPrimaryClip(clip);
				 Toast.makeText(activity, "Copied to clipboard", Toast.LENGTH_SHORT).show();
			 }
			}catch (Exception e){}
		});

		clearButton.setOnClickListener(v -> {
			inputText.setText("");
		});

		shareButton.setOnClickListener(v->{
			try{
				if(outputText.getText().length()>0){
					Intent sendIntent = new Intent();
					sendIntent.setAction(Intent.ACTION_SEND);
					sendIntent.setType("text/plain");
					sendIntent.putExtra(Intent.EXTRA_TEXT, outputText.getText().toString());
					sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Share translation");
					activity.startActivity(Intent.createChooser(sendIntent, "Share"));
				}
			}catch (Exception e){}
		});

		// An empty clipboard or a clip without text makes a lookup throw; the exception is
		// swallowed and the input stays unchanged.
		pasteButton.setOnClickListener(v->{
			try{
				ClipboardManager clipboard = (ClipboardManager)activity.getSystemService(Activity.CLIPBOARD_SERVICE);
				ClipData primary = clipboard.getPrimaryClip();
				ClipData.Item first = primary.getItemAt(0);
				String pasteData = first.getText().toString();
				inputText.setText(pasteData);
			}catch (Exception e){}
		});

		// The bottom button reads the output and the top one reads the input. The boolean tells
		// the activity which view the text came from, so it can pick the voice, and errors show as
		// a toast.
		speakBottomButton.setOnClickListener(v -> {
			try{
				if(outputText.getText().length()>0){
					activity.speak(outputText.getText().toString(), false);
				}
			}catch (Exception e){
				Toast.makeText(getContext(),e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		});

		speakTopButton.setOnClickListener(v -> {
			try{
				if(inputText.getText().length()>0){
					activity.speak(inputText.getText().toString(), true);

				}
			}catch (Exception e){
				Toast.makeText(getContext(),e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		});

		// Empty input sends no request; otherwise the target code comes from the activity's
		// language labels.
		translateButton.setOnClickListener(v -> {
			try{
			if(inputText.getText().length()>0){
				translate(activity.getTargetLanguage());
				hideKeyboard();
			}
			}catch (Exception e){}
		});

		AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

		return view;
	}

	public void setInputText(String text){
		inputText.setText(text);
	}

	/**
	 * Exchanges the two texts, so after the activity swaps its language labels the old translation
	 * becomes the new input.
	 */
	public void swapTexts() {
		String fInput = inputText.getText().toString();
		String tInput = outputText.getText().toString();
		inputText.setText(tInput);
		outputText.setText(fInput);
	}
}
