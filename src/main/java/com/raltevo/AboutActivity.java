/*
 * Builds the about screen with the AboutPage library as a left-to-right page: the app image, the
 * app name as description, a contact group with email and website entries, and a store entry for
 * this app's own package.
 */
package com.raltevo;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import mehdi.sakout.aboutpage.AboutPage;
import mehdi.sakout.aboutpage.Element;

import english.to.tagalog.translate.R;

public class AboutActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		new Element().setTitle("1.2");

		AboutPage aboutPage = new AboutPage(this);
		aboutPage.isRTL(false);
		aboutPage.setImage(R.drawable.english_tagalog_150x);

		aboutPage.setDescription(getResources().getString(R.string.app_name));
		aboutPage.addGroup("Connect with us");
		aboutPage.addEmail("contact@app-maker.example");
		aboutPage.addWebsite("https://www.app-maker.example");
		aboutPage.addPlayStore(this.getPackageName());

		// The page only becomes a view once create() is called, so every entry must be added
		// before this line.
		View v = aboutPage.create();
		setContentView(v);


	}

}
