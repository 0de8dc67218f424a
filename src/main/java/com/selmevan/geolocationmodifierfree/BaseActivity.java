package com.selmevan.geolocationmodifierfree;

import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;

import com.selmevan.geolocationmodifierfree.helper.IntentHelper;

/**
 * Base activity class, use this as super class to adapt for other API levels.
 *
 */
public class BaseActivity extends AppCompatActivity {
	static {
		// Runs once when the class loads, before any activity is created.
		if (IntentHelper.isNougatOrNewer()) {
			/* Replaces the VM policy with an empty one, so file:// URIs can be shared. */
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
		}
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
	}
}
