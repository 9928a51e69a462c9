package pl.oblevia.flowersandbutterfliesfree.crosspromo;

/**
 * A screen that reloads its list after CrossPromoLogic has downloaded a new set.
 */
public interface CrossPromoRefreshable {
	void refreshData();
}
