/*
 * Keeps one process-wide instance, and initialize must give it an app id and a context before any
 * other call, because every read and write goes through that context's private preferences. The
 * set is stored as one JSON string with launcher and settings arrays. ifDownloadNewData compares
 * the last good download's time with a day. downloadData fetches the server address plus appId
 * plus .json, replaces the stored set, stamps the time and then asks the context to refresh on the
 * main thread.
 */
package pl.oblevia.flowersandbutterfliesfree.crosspromo;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import pl.oblevia.flowersandbutterfliesfree.R;

/**
 * Keeps the cross-promotion set as JSON in the app's preferences and refreshes it from the server
 * named by R.string.crosspromo_server at most once a day.
 */
public class CrossPromoLogic {
	private static final String PREFS = "crosspromo";
	private static final String KEY_SET = "set";
	private static final String KEY_DOWNLOADED = "downloaded";
	/**
	 * 86,400,000 milliseconds: a stamp 23 hours old gives false, and one 25 hours old gives true.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000L;
	private static CrossPromoLogic instance;

	private String appId;
	private Context context;

	public static synchronized CrossPromoLogic getInstance() {
		if (instance == null) {
			instance = new CrossPromoLogic();
		}
		return instance;
	}

	/**
	 * The context is told to refresh after a download when it is a CrossPromoRefreshable.
	 */
	public void initialize(String appId, Context context) {
		this.appId = appId;
		this.context = context;
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * Returns null before the first save.
	 */
	public CrossPromoSet getCrossPromoSet() {
		String json = prefs().getString(KEY_SET, null);
		try {
			return json == null ? null : fromJson(new JSONObject(json));
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	public void saveCrossPromoSet(CrossPromoSet set) {
		try {
			JSONObject json = new JSONObject();
			json.put("launcher", toJson(set.launcher));
			json.put("settings", toJson(set.settings));
			prefs().edit().putString(KEY_SET, json.toString()).commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public boolean ifDownloadNewData() {
		// With no stamp stored, the default 0 makes the difference the whole time since the epoch,
		// so a fresh install asks for a download.
		return System.currentTimeMillis() - prefs().getLong(KEY_DOWNLOADED, 0) > DAY;
	}

	/**
	 * Fetches the app's set on a background thread; on failure the stored set stays.
	 */
	public Thread downloadData() {
		// Captured at call time, so the worker and its refresh post use this context even if
		// initialize runs again later.
		final Context target = context;
		final String address = context.getString(R.string.crosspromo_server) + appId + ".json";
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream input = new URL(address).openStream();
					ByteArrayOutputStream data = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					for (int n; (n = input.read(buffer)) > 0;) {
						data.write(buffer, 0, n);
					}
					input.close();
					// Parsing comes before saving, so bad JSON throws into the catch and leaves
					// both the stored set and the stamp unchanged.
					saveCrossPromoSet(fromJson(new JSONObject(data.toString("UTF-8"))));
					// The stamp is written only after a successful save, so after a failure
					// ifDownloadNewData stays true and the next check retries.
					prefs().edit().putLong(KEY_DOWNLOADED, System.currentTimeMillis()).commit();
					if (target instanceof CrossPromoRefreshable) {
						// refreshData is posted to the main looper rather than called on this
						// worker thread.
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								((CrossPromoRefreshable) target).refreshData();
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
		return thread;
	}

	private static JSONArray toJson(List<CrossPromoItem> items) throws JSONException {
		JSONArray array = new JSONArray();
		for (CrossPromoItem item : items) {
			array.put(new JSONObject().put("title", item.title).put("url", item.url)
					.put("ico_local", item.ico_local).put("ico_url", item.ico_url));
		}
		return array;
	}

	/**
	 * getJSONArray throws when either array is missing, and that fails the whole parse.
	 */
	private static CrossPromoSet fromJson(JSONObject json) throws JSONException {
		CrossPromoSet set = new CrossPromoSet();
		readItems(json.getJSONArray("launcher"), set.launcher);
		readItems(json.getJSONArray("settings"), set.settings);
		return set;
	}

	private static void readItems(JSONArray array, List<CrossPromoItem> items) throws JSONException {
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.getJSONObject(i);
			CrossPromoItem item = new CrossPromoItem();
			// Absent fields take optString and optInt defaults, and for ico_local that default of
			// 0 means no bundled icon.
			item.title = object.optString("title");
			item.url = object.optString("url");
			item.ico_local = object.optInt("ico_local");
			item.ico_url = object.optString("ico_url");
			items.add(item);
		}
	}
}
