/*
 * Lets code hand a preference row an icon drawable built at run time; setIconPref passes it
 * straight to setIcon.
 */
package pl.oblevia.flowersandbutterfliesfree;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.util.AttributeSet;

/**
 * A preference row with an icon set from code.
 */
public class IconPreference extends Preference {
	public IconPreference(Context context) {
		super(context);
	}

	public IconPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setIconPref(Drawable icon) {
		setIcon(icon);
	}
}
