/*
 * Sets a bare ListView as the whole screen and fills it with the launcher list of the set
 * CrossPromoLogic keeps in preferences. A tapped row opens its item's URL through a view intent.
 */
package pl.oblevia.flowersandbutterfliesfree.crosspromo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import pl.oblevia.flowersandbutterfliesfree.R;

/**
 * "My other apps": the launcher items of the stored cross-promotion set; a tap opens an item's URL.
 */
public class CrossPromoActivity extends Activity implements AdapterView.OnItemClickListener {
	private List<CrossPromoItem> rowItems;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView listView = new ListView(this);
		setContentView(listView);
		rowItems = CrossPromoLogic.getInstance().getCrossPromoSet().launcher;
		listView.setAdapter(new CrossPromoListViewAdapter(this, R.layout.custom_list_item, rowItems));
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes the same list given to the adapter, so it maps straight to the
		// tapped item; a null or empty URL starts nothing.
		String url = rowItems.get(position).url;
		if (url != null && url.length() > 0) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
	}
}
