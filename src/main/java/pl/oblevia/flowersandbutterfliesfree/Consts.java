/*
 * Shared values: the first-run preference key and the frame delay in milliseconds.
 */
package pl.oblevia.flowersandbutterfliesfree;

public class Consts {
	public static final String VERSION = "1_0_0_0";
	public static int frameAnimationTime = 83;
}
