package pl.oblevia.flowersandbutterfliesfree.crosspromo;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import pl.oblevia.flowersandbutterfliesfree.R;

/**
 * One row per item: its bundled icon, or else the icon downloaded from ico_url, and its title.
 */
public class CrossPromoListViewAdapter extends ArrayAdapter<CrossPromoItem> {
	private final int layout;

	public CrossPromoListViewAdapter(Context context, int layout, List<CrossPromoItem> items) {
		super(context, layout, items);
		this.layout = layout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(layout, parent, false);
		final CrossPromoItem item = getItem(position);
		final ImageView icon = row.findViewById(R.id.icon);
		((TextView) row.findViewById(R.id.title)).setText(item.title);
		icon.setImageResource(item.ico_local);
		// A recycled row takes only the icon of the item it shows now.
		icon.setTag(item);
		if (item.ico_local == 0 && item.ico_url != null && item.ico_url.length() > 0) {
			IconLoader.load(getContext(), item.ico_url, new IconLoader.Target() {
				@Override
				public void onIcon(Drawable drawable) {
					if (icon.getTag() == item) {
						icon.setImageDrawable(drawable);
					}
				}
			});
		}
		return row;
	}
}
