package pl.oblevia.flowersandbutterfliesfree;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.Preference;

import pl.oblevia.flowersandbutterfliesfree.crosspromo.IconLoader;

/**
 * A cross-promotion row: a bundled icon, or else one downloaded from its address, a label, and a
 * link opened in the browser on tap.
 */
public class LinkPreference extends Preference {
	private String url;

	public LinkPreference(Context context) {
		super(context);
	}

	public void setIconId(int iconId) {
		if (iconId != 0) {
			setIcon(iconId);
		}
	}

	/**
	 * Used only when no bundled icon was set.
	 */
	public void setIconUrl(String iconUrl) {
		if (iconUrl != null && iconUrl.length() > 0 && getIcon() == null) {
			IconLoader.load(getContext(), iconUrl, new IconLoader.Target() {
				@Override
				public void onIcon(Drawable icon) {
					setIcon(icon);
				}
			});
		}
	}

	public void setLabel(String label) {
		setTitle(label);
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	protected void onClick() {
		if (url != null && url.length() > 0) {
			getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
	}
}
