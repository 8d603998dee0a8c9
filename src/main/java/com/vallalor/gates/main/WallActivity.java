/*
 * Shows the page at Costanti.WALL_URL in the layout's WebView, and closes itself instead when the
 * device has no network or its locale country is CN. onCreate runs these checks by calling
 * onCreateOptionsMenu directly, and the system can call that method again when it builds the
 * options menu, repeating them.
 */
package com.vallalor.gates.main;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Menu;
import android.webkit.WebView;

import com.vallalor.gates.common.Costanti;

import java.util.Locale;

public class WallActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		onCreateOptionsMenu(null);
		}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Closes the activity before the WebView loads anything when there is no connection.
		if (!isOnline()) {
			finish();
			return true;
		}

		// disabilito la parete per la cina
		final Locale myLocale = getResources().getConfiguration().locale;
		final String code = myLocale.getCountry();
		if (code.equals("CN")) {
			finish();
			return true;
		}

		// carico la url della parete
		final WebView webview = (WebView) findViewById(R.id.webview);
		webview.loadUrl(Costanti.WALL_URL);

		return true;
	}

	/**
	 * Metodo che mi dice se il device è collegato a internet
	 * 
	 * @return true/false
	 * 
	 */
	public boolean isOnline() {
		final ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// A null result means no active network; a network that is still connecting counts as
		// online.
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {

			return true;

		}

		return false;
	}

}
