package com.selmevan.geolocationmodifierfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void launchShowsToolbarAndDrawer() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Toolbar toolbar = (Toolbar) activity.findViewById(R.id.a);
		assertEquals(3, toolbar.getMenu().size());
		toolbar.getChildAt(0);
		DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.m);
		assertNotNull(activity.findViewById(R.id.gn));
		assertTrue(!drawer.isDrawerOpen(8388611));
	}
}
