/*
 * Starts the example with no ad tag where the manager cannot load its native library, and expects
 * only managerError, no adsView and an empty container.
 */
package com.solvevia.playerads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.solvevia.playerads.example.PlayerActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Without libAPIRequest (run by its own JVM), the app hears managerError and nothing is attached. */
public class NoNativeLibraryTest extends AdsTestCase {

	@Test public void managerErrorAndNothingAttached() {
		Intent intent = new Intent().putExtra(PlayerActivity.EXTRA_CONTENT_URL, server.url("/content.mp4"));
		// Builds the activity directly rather than through start, because start's awaitRequest
		// reads adsView, which stays null here.
		activity = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();

		assertEquals(List.of("managerError"), events());
		assertNull(activity.adsManager.adsView);
		assertEquals(0, activity.adsContainer.getChildCount());
	}
}
