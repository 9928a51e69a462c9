/*
 * Runs the settings screen under Robolectric. It checks that the background summary follows the
 * chosen value, that link rows built from the stored settings list open only non-empty URLs, and
 * that back finishes the activity.
 */
package pl.oblevia.flowersandbutterfliesfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.oblevia.flowersandbutterfliesfree.crosspromo.CrossPromoItem;
import pl.oblevia.flowersandbutterfliesfree.crosspromo.CrossPromoLogic;
import pl.oblevia.flowersandbutterfliesfree.crosspromo.CrossPromoSet;

@RunWith(RobolectricTestRunner.class)
public class FlowersAndButterfliesPreferenceActivityTest {
	/**
	 * Clicks the way a user would: it finds the preference's row position in the root adapter and
	 * passes that position to onItemClick, so the preference's own onClick runs.
	 */
	private static void click(PreferenceScreen screen, Preference preference) {
		for (int i = 0; i < screen.getRootAdapter().getCount(); i++) {
			if (screen.getRootAdapter().getItem(i) == preference) {
				screen.onItemClick(null, null, i, i);
			}
		}
	}

	@Test
	public void backgroundSummaryFollowsChoice() {
		FlowersAndButterfliesPreferenceActivity activity = Robolectric.setupActivity(FlowersAndButterfliesPreferenceActivity.class);
		ListPreference background = (ListPreference) activity.findPreference("selected_background");
		assertEquals("Meadow", background.getSummary());
		// Calls the listener directly with value 3, as a user choice would, and expects the
		// summary to show the matching entry.
		background.getOnPreferenceChangeListener().onPreferenceChange(background, "3");
		assertEquals("Sunset", background.getSummary());
	}

	@Test
	public void linkRowsFollowXmlRowsAndOpenTheirUrls() {
		CrossPromoSet set = new CrossPromoSet();
		for (String url : new String[] { "http://example.test/a", "" }) {
			CrossPromoItem item = new CrossPromoItem();
			item.title = "App " + url;
			item.url = url;
			set.settings.add(item);
		}
		// The singleton must point at the application's preferences before saving, because the
		// activity reads the set from that same store.
		CrossPromoLogic.getInstance().initialize("wp-flowersbutterfliesfree", RuntimeEnvironment.getApplication());
		CrossPromoLogic.getInstance().saveCrossPromoSet(set);

		FlowersAndButterfliesPreferenceActivity activity = Robolectric.setupActivity(FlowersAndButterfliesPreferenceActivity.class);
		PreferenceScreen screen = activity.getPreferenceScreen();
		// The two saved items follow the recommendedApps row at index 3, so they sit at indexes 4
		// and 5.
		assertEquals(8, screen.getPreferenceCount());
		assertEquals("recommendedApps", screen.getPreference(3).getKey());
		assertEquals("App http://example.test/a", screen.getPreference(4).getTitle());
		click(screen, screen.getPreference(4));
		assertEquals("http://example.test/a", shadowOf(activity).getNextStartedActivity().getDataString());
		click(screen, screen.getPreference(5));
		// The second item's URL is empty, so its click starts nothing.
		assertNull(shadowOf(activity).getNextStartedActivity());

		// otherFunnyApps is a fixed row that opens the developer page.
		click(screen, activity.findPreference("otherFunnyApps"));
		assertEquals("https://play.google.com/store/apps/developer?id=Example+Developer",
				shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void backClosesScreen() {
		FlowersAndButterfliesPreferenceActivity activity = Robolectric.setupActivity(FlowersAndButterfliesPreferenceActivity.class);
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
