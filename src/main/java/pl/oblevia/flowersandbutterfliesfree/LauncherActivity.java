/*
 * Shows the launcher screen: a list of cross-promotion entries, a button that opens the system
 * live wallpaper chooser and a button that opens the cross-promotion activity. The list is the
 * launcher part of the stored cross-promotion set. If no set is stored, an initial one is saved
 * first, and a download is started when the logic asks for one. The activity registers itself with
 * the logic, and as a refresh target it rebuilds the list in refreshData. A top banner is loaded
 * from the interstitial's action callback, and lifecycle steps are passed on to the ad wrapper.
 */
package pl.oblevia.flowersandbutterfliesfree;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.camocode.android.ads.ActionAdListener;
import com.camocode.android.ads.AdsWrapper;
import com.camocode.android.ads.BannerAdListener;
import com.camocode.android.ads.banner.BannerPosition;

import java.util.List;

import pl.oblevia.flowersandbutterfliesfree.crosspromo.CrossPromoActivity;
import pl.oblevia.flowersandbutterfliesfree.crosspromo.CrossPromoItem;
import pl.oblevia.flowersandbutterfliesfree.crosspromo.CrossPromoListViewAdapter;
import pl.oblevia.flowersandbutterfliesfree.crosspromo.CrossPromoLogic;
import pl.oblevia.flowersandbutterfliesfree.crosspromo.CrossPromoRefreshable;
import pl.oblevia.flowersandbutterfliesfree.crosspromo.CrossPromoSet;

public class LauncherActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener, CrossPromoRefreshable{
	private List<CrossPromoItem> rowItems;
	private ListView listView;
	private Button btnSetWallpaper;
	private Button btnViewMyOtherApps;        
	private RelativeLayout rlLauncher;
    private CrossPromoLogic crossPromoLogic;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.launcher_activity);
		listView = findViewById(R.id.list);
        btnSetWallpaper = findViewById(R.id.btnSetWallpaper);
        btnViewMyOtherApps = findViewById(R.id.btnViewMyOtherApps);
 
        String appId = "wp-flowersbutterfliesfree";
        
        crossPromoLogic = CrossPromoLogic.getInstance();
        crossPromoLogic.initialize(appId, this);
        
        // Without a stored set, the initial one is saved so that the launcher list read below
        // exists.
        if(crossPromoLogic.getCrossPromoSet() == null)
        {
        	crossPromoLogic.saveCrossPromoSet(CrossPromoSet.initial(appId));
        }
        
        if(crossPromoLogic.ifDownloadNewData())
        {
        	crossPromoLogic.downloadData();
        }
                
        rowItems = crossPromoLogic.getCrossPromoSet().launcher;        
                 
        CrossPromoListViewAdapter adapter = new CrossPromoListViewAdapter(this, R.layout.custom_list_item, rowItems);
        listView.setAdapter(adapter);     
        listView.setOnItemClickListener(this);
        
        btnSetWallpaper.setOnClickListener(this);
        btnViewMyOtherApps.setOnClickListener(this);
        
        rlLauncher = findViewById(R.id.rlLauncher);
        
		// The banner is requested only from the interstitial's startAction callback and is placed
		// at the top of rlLauncher.
		AdsWrapper.loadInterstitialWithAction(this, new ActionAdListener() {
			@Override
			public void startAction() {
				AdsWrapper.loadBanner(LauncherActivity.this, rlLauncher, BannerPosition.BANNER_TOP, new BannerAdListener() {
					@Override
					public void onAdLoaded() {
						
					}
				});
			}
		});
		
	}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
    	// Items with a null or empty url are ignored; the others open in whatever app handles the
    	// view intent.
    	if(rowItems.get(position).url != null && rowItems.get(position).url.length() > 0)
    	{
    		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(rowItems.get(position).url));
    		startActivity(browserIntent);
    	}
    }
    
    private void showLiveWallpapers()
    {
		Intent intent = new Intent();
		intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
		startActivity(intent);
    }
    
    private void viewMyOtherApps()
    {
    	Intent crossPromoIntent = new Intent(LauncherActivity.this, CrossPromoActivity.class);
    	startActivity(crossPromoIntent);
    }

	@Override
	public void onClick(View v)
	{
		// Dispatches on the clicked view's id; any other id does nothing.
		switch (v.getId())
		{
		case R.id.btnSetWallpaper:
			showLiveWallpapers();
			break;
		case R.id.btnViewMyOtherApps:
			viewMyOtherApps();
			break;
		}
	}

	@Override
	public void refreshData()
	{
		// Rereads the launcher list and sets a new adapter instead of updating the old one, so the
		// view shows the set as it is stored now.
		rowItems = crossPromoLogic.getCrossPromoSet().launcher;	        
        CrossPromoListViewAdapter adapter = new CrossPromoListViewAdapter(this, R.layout.custom_list_item, rowItems);
        listView.setAdapter(adapter);
	}

	@Override
	protected void onStop() {
		// The ad wrapper hears of stop, pause and destroy before super, and of start and resume
		// after it.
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
}
