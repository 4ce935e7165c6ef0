/*
 * Tests the launch activity start. It shows a splash drawable chosen by orientation: pj0 by
 * default and pj1 with the land qualifier. Its onKeyDown returns false for the back key. It opens
 * DeepForest and finishes itself after 3 seconds but not after 2.9.
 */
package com.midatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.time.Duration;

import jp.co.cyvabex.jyukai.R;
import jp.dalrotix.deepforest.DeepForest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * The splash image is the first child of the first view under content, and its background's
	 * resource id names the drawable.
	 */
	private int splash(start activity) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		ImageView image = (ImageView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		return shadowOf(image.getBackground()).getCreatedFromResId();
	}

	@Test
	public void showsTheSplashThenOpensTheGameAfterThreeSeconds() {
		start activity = Robolectric.buildActivity(start.class).setup().get();
		assertEquals(R.drawable.pj0, splash(activity));
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

		// At 2900 ms nothing has started and the activity is not finishing. The next 100 ms
		// crosses 3 seconds.
		ShadowLooper.idleMainLooper(2900, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());

		ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(DeepForest.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	@Config(qualifiers = "land")
	public void showsTheLandscapeSplashInLandscape() {
		assertEquals(R.drawable.pj1, splash(Robolectric.buildActivity(start.class).setup().get()));
	}
}
