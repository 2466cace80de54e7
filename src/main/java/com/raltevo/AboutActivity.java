package com.raltevo;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import e.a.a.a_2;
import e.a.a.c_2;

import english.to.tagalog.translate.R;

public class AboutActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		new c_2().a("1.2");

		a_2 aboutPage = new a_2(this);
		aboutPage.a(false);
		aboutPage.a(R.drawable.english_tagalog_150x);

		// the CharSequence overload sets the description
		aboutPage.a((CharSequence) getResources().getString(R.string.app_name));
		aboutPage.b("Connect with us");
		aboutPage.a("contact@app-maker.example");
		aboutPage.d("https://www.app-maker.example");
		aboutPage.c(this.getPackageName());

		View v = aboutPage.a();
		// The returned view becomes the whole activity content, so no layout resource is inflated
		// for this screen.
		setContentView(v);


	}

}
