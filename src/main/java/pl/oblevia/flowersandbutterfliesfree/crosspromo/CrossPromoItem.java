package pl.oblevia.flowersandbutterfliesfree.crosspromo;

/**
 * One promoted app: ico_local is a bundled drawable id (0 for none), ico_url an icon's address
 * used when ico_local is 0.
 */
public class CrossPromoItem {
	public String title;
	public String url;
	public int ico_local;
	public String ico_url;
}
