/*
 * Checks the text on AboutActivity's screen and where its three buttons send the user. setUp
 * builds a fresh activity for each test. click performs a button, takes the next started activity,
 * requires a view intent and returns its URI. addMarketApp registers a resolver for the market
 * details intent of this very package, so the rate button can be seen choosing between a web page
 * and an installed store app.
 */
package com.selmevan.geolocationmodifierfree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
	private AboutActivity about;

	@Before
	public void setUp() {
		about = Robolectric.buildActivity(AboutActivity.class).setup().get();
	}

	/**
	 * getNextStartedActivity consumes the recorded intent, so each click is read exactly once.
	 */
	private Uri click(int id) {
		about.findViewById(id).performClick();
		Intent i = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		return i.getData();
	}

	/**
	 * The resolver matches only the exact market URI for this app's package. Its activity name is
	 * derived from pkg so each registered entry is distinct.
	 */
	private void addMarketApp(String pkg) {
		ResolveInfo r = new ResolveInfo();
		r.activityInfo = new ActivityInfo();
		r.activityInfo.packageName = pkg;
		r.activityInfo.name = pkg + ".Store";
		shadowOf(about.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + about.getPackageName())), r);
	}

	@Test
	public void showsTitleVersionAndCopyright() {
		assertEquals(about.getString(R.string.j), ((Toolbar) about.findViewById(R.id.a)).getTitle().toString());
		assertEquals(about.getString(R.string.n) + " v1.0", ((TextView) about.findViewById(R.id.o)).getText().toString());
		// Only the prefix is fixed, so the year that follows may be any year starting with 20.
		assertTrue(((TextView) about.findViewById(R.id.d)).getText().toString().startsWith("Copyright \u00a9 20"));
	}

	@Test
	public void buttonsOpenBrowserPagesWithoutStore() {
		// With no market handler registered, all three buttons must lead to https pages.
		Uri rate = click(R.id.n);
		assertEquals("https", rate.getScheme());
		assertEquals("play.google.com", rate.getHost());
		assertEquals("/store/apps/details", rate.getPath());
		assertEquals(about.getPackageName(), rate.getQueryParameter("id"));
		assertEquals("https://www.exampledev.example", click(R.id.g).toString());
		Uri dev = click(R.id.e);
		assertEquals("https", dev.getScheme());
		assertEquals("play.google.com", dev.getHost());
		assertEquals("/store/apps/developer", dev.getPath());
	}

	/**
	 * A market handler from another package still leaves the rate button on the https page. Only
	 * once the store package itself resolves does the click use the market URI and name that
	 * package's component explicitly.
	 */
	@Test
	public void rateOpensThePlayStoreOnlyWhenInstalled() {
		addMarketApp("com.other.market");
		assertEquals("https", click(R.id.n).getScheme());
		addMarketApp("com.android.vending");
		about.findViewById(R.id.n).performClick();
		Intent i = shadowOf(about).getNextStartedActivity();
		assertEquals("market://details?id=" + about.getPackageName(), i.getDataString());
		assertEquals("com.android.vending", i.getComponent().getPackageName());
	}
}
