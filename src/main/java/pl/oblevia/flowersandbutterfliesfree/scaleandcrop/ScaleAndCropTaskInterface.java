package pl.oblevia.flowersandbutterfliesfree.scaleandcrop;

/**
 * What ScaleAndCropTask reports, on the main thread.
 */
public interface ScaleAndCropTaskInterface {
	void scaleAndCropProgress(Integer progress);

	void scaleAndCropError(String message);

	void scaleAndCropFinished(Boolean result);
}
