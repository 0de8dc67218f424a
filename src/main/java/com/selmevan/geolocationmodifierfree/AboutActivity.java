package com.selmevan.geolocationmodifierfree;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.selmevan.geolocationmodifierfree.helper.IntentHelper;

public final class AboutActivity extends BaseActivity {
    /**
     * One instance serves all three buttons and picks the action by view id; an id that matches
     * none of them does nothing.
     */
    final class ButtonClickListener implements View.OnClickListener {
        private ButtonClickListener() {
        }

        @Override
        public final void onClick(View view) {
            // A null view is ignored rather than letting getId throw.
            if (view == null) {
                return;
            }
            int id = view.getId();
            if (id == R.id.g) {
                IntentHelper.openWebsite(AboutActivity.this);
            } else if (id == R.id.n) {
                IntentHelper.rateApp(AboutActivity.this);
            } else if (id == R.id.e) {
                IntentHelper.openDeveloperPage(AboutActivity.this);
            }
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.n);
        Toolbar toolbar = (Toolbar) findViewById(R.id.a);
        toolbar.setTitle(R.string.j);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Calls the superclass's onBackPressed directly, so the navigation icon acts like
                // the back key as BaseActivity handles it.
                AboutActivity.super.onBackPressed();
            }
        });
        ButtonClickListener clickListener = new ButtonClickListener();
        findViewById(R.id.n).setOnClickListener(clickListener);
        findViewById(R.id.g).setOnClickListener(clickListener);
        findViewById(R.id.e).setOnClickListener(clickListener);
        PackageInfo packageInfo = IntentHelper.getPackageInfo(this, getPackageName());
        // The String is built from offset 0 with a count of 31, which is this array's full length,
        // so any added characters would be cut off unless the count changes too.
        char[] copyrightChars = {'C', 'o', 'p', 'y', 'r', 'i', 'g', 'h', 't', ' ', 169, ' ', '2', '0', '1', '1', '-', '2', '0', '1', '9', ' ', 'A', 'n', 'a', ' ', 'Q', 'u', 'i', 'n', 'n'};
        String appName = getString(R.string.n);
        // If the package info lookup returns null, the version is empty and the label ends in just
        // " v".
        String versionName = packageInfo == null ? "" : packageInfo.versionName;
        ((TextView) findViewById(R.id.o)).setText(appName + " v" + versionName);
        ((TextView) findViewById(R.id.d)).setText(new String(copyrightChars, 0, 31));
    }
}
