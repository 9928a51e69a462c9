/*
 * Runs the launcher and the other-apps screen under Robolectric against the cross-promotion store.
 * It covers the first set shown, a saved item with no link, both buttons, a download from a local
 * HTTP server bound to the crosspromo_server host and port, and a failed download.
 */
package pl.oblevia.flowersandbutterfliesfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.oblevia.flowersandbutterfliesfree.crosspromo.CrossPromoActivity;
import pl.oblevia.flowersandbutterfliesfree.crosspromo.CrossPromoItem;
import pl.oblevia.flowersandbutterfliesfree.crosspromo.CrossPromoLogic;
import pl.oblevia.flowersandbutterfliesfree.crosspromo.CrossPromoSet;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {
	private static final String APP_ID = "wp-flowersbutterfliesfree";
	private static final String DEVELOPER_PAGE = "https://play.google.com/store/apps/developer?id=Example+Developer";

	/**
	 * Populates the child views first, because performItemClick needs the row view, then returns
	 * the started intent or null.
	 */
	private static Intent clickRow(android.app.Activity activity, ListView list, int position) {
		shadowOf(list).populateItems();
		list.performItemClick(list.getChildAt(position), position, position);
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void listsInitialSetAndOpensOnlyItemsWithUrl() {
		LauncherActivity activity = Robolectric.setupActivity(LauncherActivity.class);
		ListView list = activity.findViewById(R.id.list);
		assertEquals(1, list.getAdapter().getCount());
		Intent opened = clickRow(activity, list, 0);
		assertEquals(Uri.parse(DEVELOPER_PAGE), opened.getData());

		CrossPromoSet set = new CrossPromoSet();
		CrossPromoItem empty = new CrossPromoItem();
		empty.title = "No link";
		empty.url = "";
		set.launcher.add(empty);
		CrossPromoLogic.getInstance().saveCrossPromoSet(set);
		// refreshData rereads the store, so row 0 is now the link-less item and its click starts
		// nothing.
		activity.refreshData();
		assertNull(clickRow(activity, list, 0));
	}

	@Test
	public void buttonsOpenChooserAndOtherApps() {
		LauncherActivity activity = Robolectric.setupActivity(LauncherActivity.class);
		activity.findViewById(R.id.btnSetWallpaper).performClick();
		assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
		activity.findViewById(R.id.btnViewMyOtherApps).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(CrossPromoActivity.class.getName(), next.getComponent().getClassName());

		CrossPromoActivity other = Robolectric.buildActivity(CrossPromoActivity.class, next).setup().get();
		// The bare ListView is the first child of the content frame.
		ListView items = (ListView) ((ViewGroup) other.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(1, items.getAdapter().getCount());
		assertEquals(DEVELOPER_PAGE, clickRow(other, items, 0).getDataString());
	}

	@Test
	public void downloadSavesNewSetAndLauncherShowsIt() throws Exception {
		Uri server = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.crosspromo_server));
		HttpServer http = HttpServer.create(new InetSocketAddress(server.getHost(), server.getPort()), 0);
		// Answers each request with the file at its path inside the crosspromo directory.
		http.createContext("/", exchange -> {
			byte[] file = Files.readAllBytes(Paths.get("stubs/crosspromo", exchange.getRequestURI().getPath()));
			exchange.sendResponseHeaders(200, file.length);
			exchange.getResponseBody().write(file);
			exchange.close();
		});
		http.start();
		try {
			CrossPromoLogic logic = CrossPromoLogic.getInstance();
			logic.initialize(APP_ID, RuntimeEnvironment.getApplication());
			assertTrue(logic.ifDownloadNewData());
			LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).create().get();
			// join makes sure the set and stamp are saved before the checks, while the posted
			// refresh runs only when the looper is idled below.
			logic.downloadData().join();
			assertFalse(logic.ifDownloadNewData());
			shadowOf(Looper.getMainLooper()).idle();
			ListView list = activity.findViewById(R.id.list);
			assertEquals(2, list.getAdapter().getCount());
			assertEquals("Garden Clock", ((CrossPromoItem) list.getAdapter().getItem(0)).title);
			assertEquals(2, logic.getCrossPromoSet().settings.size());
			// Row 0 is built and its view reused for row 1, so that view's tag now names item 1
			// and a late icon for item 0 stays off it.
			View recycled = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
			ImageView downloaded = list.getAdapter().getView(0, null, list).findViewById(R.id.icon);
			// Icons arrive from their own threads, so this polls up to 100 times at 50 ms, five
			// seconds in all.
			for (int wait = 0; wait < 100 && downloaded.getDrawable() == null; wait++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertNotNull(downloaded.getDrawable());
			assertNull(((ImageView) recycled.findViewById(R.id.icon)).getDrawable());
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			http.stop(0);
		}
	}

	@Test
	public void failedDownloadKeepsStoredSet() throws Exception {
		Robolectric.buildActivity(LauncherActivity.class).create();
		CrossPromoLogic logic = CrossPromoLogic.getInstance();
		// Here the fetch fails, so nothing is written: a download is still due and the stored item
		// still opens the developer page.
		logic.downloadData().join();
		assertTrue(logic.ifDownloadNewData());
		assertEquals(DEVELOPER_PAGE, logic.getCrossPromoSet().launcher.get(0).url);
	}
}
