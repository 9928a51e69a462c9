package pl.oblevia.flowersandbutterfliesfree.crosspromo;

import java.util.ArrayList;
import java.util.List;

import pl.oblevia.flowersandbutterfliesfree.R;

/**
 * The items shown on the launcher screen and on the settings screen.
 */
public class CrossPromoSet {
	public List<CrossPromoItem> launcher = new ArrayList<CrossPromoItem>();
	public List<CrossPromoItem> settings = new ArrayList<CrossPromoItem>();

	/**
	 * The set the app ships with, shown until the first download: one link to the developer page
	 * in each list.
	 */
	public static CrossPromoSet initial(String appId) {
		CrossPromoSet set = new CrossPromoSet();
		for (List<CrossPromoItem> list : new List[] { set.launcher, set.settings }) {
			CrossPromoItem item = new CrossPromoItem();
			item.title = "More apps";
			item.url = "https://play.google.com/store/apps/developer?id=Example+Developer";
			item.ico_local = R.drawable.en_generic_rgb_wo_60;
			item.ico_url = "";
			list.add(item);
		}
		return set;
	}
}
