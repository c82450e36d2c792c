/*
 * Shows the value of Contact_Import.ipPort on a screen whose disconnect button closes it with a
 * slide-back animation.
 */
package com.tordario.contactkit;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class WifiPortActivity extends Activity {
	ButtonCustom btnDisconnect;
	TextViewCustom txtPort;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wificonnection);
		btnDisconnect = (ButtonCustom) findViewById(R.id.btnDisconnect);
		txtPort = (TextViewCustom) findViewById(R.id.ipPort);
		// Read once at creation, so later changes to ipPort appear only when the screen is
		// reopened.
		txtPort.setText(Contact_Import.ipPort);
		btnDisconnect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				// Called right after finish() so this exit uses the back-slide animations.
				overridePendingTransition(R.anim.back_slide_in,
						R.anim.back_slide_out);
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

}
