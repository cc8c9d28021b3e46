package com.lanvero.mb9;

import android.app.Activity;
import android.os.Bundle;

/**
 * Credits screen opened from the title screen's credits icon: the credits picture and the
 * copyright text.
 */
public class Credits extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout alone makes this screen; no listeners are set here.
		setContentView(R.layout.credits);
	}

}
