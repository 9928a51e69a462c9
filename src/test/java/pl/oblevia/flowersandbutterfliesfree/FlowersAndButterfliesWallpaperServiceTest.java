/*
 * Drives the wallpaper engine under Robolectric through its first-run frame preparation and its
 * later start-up. startEngine creates an engine and calls onCreate, and on a first run that starts
 * scaleAndCropTask. finishTask waits for the task and then idles the main looper so its callbacks
 * run. The tests check the files written, the Consts.VERSION flag, the error path, and which
 * frames a later engine loads.
 */
package pl.oblevia.flowersandbutterfliesfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import pl.oblevia.flowersandbutterfliesfree.FlowersAndButterfliesWallpaperService.FlowersAndButterfliesWallpapperEngine;

@RunWith(RobolectricTestRunner.class)
public class FlowersAndButterfliesWallpaperServiceTest {
	private final FlowersAndButterfliesWallpaperService service = Robolectric.setupService(FlowersAndButterfliesWallpaperService.class);
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(service);

	private FlowersAndButterfliesWallpapperEngine startEngine() {
		FlowersAndButterfliesWallpapperEngine engine = (FlowersAndButterfliesWallpapperEngine) service.onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
		return engine;
	}

	private void finishTask(FlowersAndButterfliesWallpapperEngine engine) throws Exception {
		// get returns once doInBackground ends, but onPostExecute is queued on the main looper and
		// runs only when that looper is idled.
		engine.scaleAndCropTask.get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void firstRunWritesEveryFrameAtScreenSize() throws Exception {
		FlowersAndButterfliesWallpapperEngine engine = startEngine();
		// A second engine checks that both tasks end and are cleared.
		FlowersAndButterfliesWallpapperEngine preview = startEngine();
		preview.scaleAndCropTask.get();
		finishTask(engine);
		// The default of true makes this fail if the flag was never written.
		assertFalse(prefs.getBoolean(Consts.VERSION, true));
		assertNull(engine.scaleAndCropTask);
		assertNull(preview.scaleAndCropTask);
		DisplayMetrics screen = service.getResources().getDisplayMetrics();
		assertEquals(150, service.fileList().length);
		for (String name : service.fileList()) {
			Bitmap frame = BitmapFactory.decodeFile(new File(service.getFilesDir(), name).getPath());
			assertEquals(name, screen.widthPixels, frame.getWidth());
			assertEquals(name, screen.heightPixels, frame.getHeight());
		}
	}

	@Test
	public void failedRunReportsErrorAndKeepsFlag() throws Exception {
		// A directory under a frame's name makes writing that frame fail, so the task ends with an
		// error.
		assertTrue(new File(service.getFilesDir(), "anima1d_klatka1.jpg").mkdirs());
		FlowersAndButterfliesWallpapperEngine engine = startEngine();
		finishTask(engine);
		// The failed run leaves the first-run flag unchanged.
		assertTrue(prefs.getBoolean(Consts.VERSION, true));
		assertEquals(service.getString(R.string.app_files_scaleandcrop_problem), ShadowToast.getTextOfLatestToast());
		assertEquals(2, ShadowToast.shownToastCount());
	}

	@Test
	public void laterEngineLoadsFramesOfTheNightInterval() throws Exception {
		// Copies one night frame into private files as if it were already prepared.
		try (InputStream in = service.getAssets().open("anima2n_klatka1.jpg");
				OutputStream out = service.openFileOutput("anima2n_klatka1.jpg", 0)) {
			out.write(in.readAllBytes());
		}
		SimpleDateFormat hours = new SimpleDateFormat("HH:mm", Locale.getDefault());
		long now = System.currentTimeMillis();
		long hour = 60 * 60 * 1000L;
		// Marks preparation as done and sets a night window from an hour ago to an hour ahead, so
		// the engine starts inside it.
		prefs.edit().putBoolean(Consts.VERSION, false).putString("selected_background", "2")
				.putString("night_start_time", hours.format(new Date(now - hour)))
				.putString("night_end_time", hours.format(new Date(now + hour))).commit();
		FlowersAndButterfliesWallpapperEngine night = startEngine();
		assertNull(night.scaleAndCropTask);
		assertNotNull(ReflectionHelpers.getField(night, "animationBitmap"));

		// Shifting the window to start an hour ahead puts now outside it, and that engine loads no
		// animation bitmap.
		prefs.edit().putString("night_start_time", hours.format(new Date(now + hour)))
				.putString("night_end_time", hours.format(new Date(now + 2 * hour))).commit();
		assertNull(ReflectionHelpers.getField(startEngine(), "animationBitmap"));
	}
}
