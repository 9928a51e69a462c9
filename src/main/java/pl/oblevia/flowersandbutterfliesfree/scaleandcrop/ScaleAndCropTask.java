/*
 * Runs as an AsyncTask, and its host must call connect with an object that is both a Context and a
 * listener before execute, because doInBackground reads assets and writes files through that
 * context. Frames are found by asset name and handled one at a time, with progress sent as a
 * percentage. Any exception stops the run, stores its text in error and returns false, and
 * onPostExecute reports that error before the result.
 */
package pl.oblevia.flowersandbutterfliesfree.scaleandcrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.DisplayMetrics;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns every bundled frame (assets anima*.jpg) into a JPEG of exactly the screen's size, under
 * the same name in the app's private files: scaled to cover the screen keeping its aspect, then
 * cropped to the middle.
 */
public class ScaleAndCropTask extends AsyncTask<Void, Integer, Boolean> {
	private Context context;
	private ScaleAndCropTaskInterface listener;
	private String error;

	public <T extends Context & ScaleAndCropTaskInterface> void connect(T service) {
		context = service;
		listener = service;
	}

	public boolean isRunning() {
		return getStatus() == Status.RUNNING;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			DisplayMetrics screen = context.getResources().getDisplayMetrics();
			int width = screen.widthPixels;
			int height = screen.heightPixels;
			List<String> frames = new ArrayList<String>();
			for (String name : context.getAssets().list("")) {
				if (name.startsWith("anima") && name.endsWith(".jpg")) {
					frames.add(name);
				}
			}
			for (int i = 0; i < frames.size() && !isCancelled(); i++) {
				InputStream input = context.getAssets().open(frames.get(i));
				Bitmap source = BitmapFactory.decodeStream(input);
				input.close();
				if (source == null) {
					throw new Exception("Cannot read " + frames.get(i));
				}
				// The larger ratio makes both sides reach the screen. A 1000x500 frame on a
				// 1080x1920 screen scales by 3.84 to 3840x1920, and the crop then takes 1380
				// pixels off each side.
				float scale = Math.max((float) width / source.getWidth(), (float) height / source.getHeight());
				// Math.max keeps rounding from leaving a side one pixel short, which would push
				// the crop below out of bounds.
				int scaledWidth = Math.max(width, Math.round(source.getWidth() * scale));
				int scaledHeight = Math.max(height, Math.round(source.getHeight() * scale));
				Bitmap scaled = Bitmap.createScaledBitmap(source, scaledWidth, scaledHeight, true);
				Bitmap cropped = Bitmap.createBitmap(scaled, (scaledWidth - width) / 2,
						(scaledHeight - height) / 2, width, height);
				OutputStream output = context.openFileOutput(frames.get(i), Context.MODE_PRIVATE);
				cropped.compress(Bitmap.CompressFormat.JPEG, 90, output);
				output.close();
				// With 4 frames this sends 25, 50, 75 and 100.
				publishProgress((i + 1) * 100 / frames.size());
			}
			return !isCancelled();
		} catch (Exception e) {
			error = e.toString();
			return false;
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		listener.scaleAndCropProgress(values[0]);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (error != null) {
			listener.scaleAndCropError(error);
		}
		listener.scaleAndCropFinished(result);
	}
}
