/*
 * Builds the wallpaper settings screen from an XML resource, then appends one link entry per
 * cross-promotion item, a link to the developer's other apps and a trademark footer. A change
 * listener keeps the background list's summary in step with the chosen entry. If no
 * cross-promotion set is stored, an initial one is saved first, and a download is started when the
 * logic asks for one; the items are read after both steps. Ads are set up at the end of onCreate
 * and told of every lifecycle step, and Back goes through an end-of-session interstitial.
 */
package pl.oblevia.flowersandbutterfliesfree;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;

import com.camocode.android.ads.AdsWrapper;
import com.camocode.android.ads.EndAdListener;

import java.util.List;

import pl.oblevia.flowersandbutterfliesfree.cosmicmobile.lw.helpers.AdHelper;
import pl.oblevia.flowersandbutterfliesfree.crosspromo.CrossPromoItem;
import pl.oblevia.flowersandbutterfliesfree.crosspromo.CrossPromoLogic;
import pl.oblevia.flowersandbutterfliesfree.crosspromo.CrossPromoSet;

public class FlowersAndButterfliesPreferenceActivity extends PreferenceActivity {
	private IconPreference iconPreference;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.flowersandbutterflies_wallpapper_settings);

		// With no stored value, index 0 is selected so that getEntry below has a label to show as
		// the summary.
		ListPreference backgroundPreference = (ListPreference) getPreferenceScreen().findPreference(
				"selected_background");
		if (backgroundPreference.getValue() == null) {
			backgroundPreference.setValueIndex(0);
		}
		backgroundPreference.setSummary(backgroundPreference.getEntry());
		backgroundPreference.setOnPreferenceChangeListener(backgroundCheckListener);

		iconPreference = (IconPreference) findPreference("recommendedApps");
		iconPreference.setIconPref(getResources().getDrawable(R.drawable.en_generic_rgb_wo_60));
		
        String appId = "wp-flowersbutterfliesfree";
        
        CrossPromoLogic crossPromoLogic = CrossPromoLogic.getInstance();
        crossPromoLogic.initialize(appId, this);
        
        // Saving an initial set first means the set read further down exists even on the very
        // first launch.
        if(crossPromoLogic.getCrossPromoSet() == null)
        {
        	crossPromoLogic.saveCrossPromoSet(CrossPromoSet.initial(appId));
        }
        
        if(crossPromoLogic.ifDownloadNewData())
        {
        	crossPromoLogic.downloadData();
        }

		// Link entries are added after the XML preferences in list order, each taking its icon,
		// label and target from one item.
		List<CrossPromoItem> items = crossPromoLogic.getCrossPromoSet().settings;

		for(CrossPromoItem cpi : items)
		{
			LinkPreference lp = new LinkPreference(this);
			lp.setIconId(cpi.ico_local);
			lp.setIconUrl(cpi.ico_url);
			lp.setLabel(cpi.title);
			lp.setUrl(cpi.url);

			getPreferenceScreen().addPreference(lp);
		}
		
		IconPreference otherFunnyScreen = new IconPreference(getApplicationContext());
		otherFunnyScreen.setSummary(R.string.download_for_free);
		otherFunnyScreen.setTitle(R.string.view_other_apps);
		otherFunnyScreen.setKey("otherFunnyApps");
		otherFunnyScreen.setIconPref(getResources().getDrawable(R.drawable.en_generic_rgb_wo_60));
		otherFunnyScreen.setOnPreferenceClickListener(otherFunnyClick);
		getPreferenceScreen().addPreference(otherFunnyScreen);

		PreferenceCategory trademark = new PreferenceCategory(getApplicationContext());
		trademark.setKey("trademark");
		trademark.setLayoutResource(R.layout.textview_preferencecategory);
		trademark.setTitle(R.string.trade_mark);
		getPreferenceScreen().addPreference(trademark);
		
		AdHelper.initAds(this);
		AdsWrapper.loadInterstitial(this);
	}
	
	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called, so the screen closes only when the listener's onClick
		// runs finish.
		AdsWrapper.loadInterstitialEnd(this, new EndAdListener() {
			@Override
			public void onClick() {
				finish();
			}
		});
	}

	@Override
	protected void onStop() {
		// The ad wrapper is told of stop, pause and destroy before super, and of start and resume
		// after super.
		AdsWrapper.onStop(this);
		super.onStop();		
	}

	@Override
	protected void onPause() {
		AdsWrapper.onPause(this);
		super.onPause();		
	}

	@Override
	protected void onResume() {
		super.onResume();
		AdsWrapper.onResume(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		AdsWrapper.onStart(this);
	}

	@Override
	protected void onDestroy() {
		AdsWrapper.onDestroy(this);
		super.onDestroy();		
	}
	
	private Preference.OnPreferenceClickListener otherFunnyClick = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
			String link = "https://play.google.com/store/apps/developer?id=Example+Developer";
			Intent browserIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(link));
			startActivity(browserIntent);
            // Returning true marks the click as handled.
            return true;
        }
    };
    
	/**
	 * backgroundCheckListener changes summary for a chosen item in
	 * ListPreference Dialog
	 */
	private Preference.OnPreferenceChangeListener backgroundCheckListener = new Preference.OnPreferenceChangeListener() {
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			// Compares newValue case-insensitively with the first three entry values, so the list
			// needs at least three entries. On a match the summary shows that entry's label, and
			// with no match it becomes empty. Returning true lets the new value be saved.
			String label = "";

			if (((ListPreference) preference).getEntryValues()[0].toString()
					.equalsIgnoreCase(newValue.toString())) {
				label = ((ListPreference) preference).getEntries()[0]
						.toString();
			}
			if (((ListPreference) preference).getEntryValues()[1].toString()
					.equalsIgnoreCase(newValue.toString())) {
				label = ((ListPreference) preference).getEntries()[1]
						.toString();
			}
			if (((ListPreference) preference).getEntryValues()[2].toString()
					.equalsIgnoreCase(newValue.toString())) {
				label = ((ListPreference) preference).getEntries()[2]
						.toString();
			}

			preference.setSummary(label);

			return true;
		}
	};
}
