/*
 * Runs a live wallpaper that loops frame images from the app's private files, stretched to the
 * surface. On a first run, keyed by the version, an engine shows a progress screen and starts a
 * scale-and-crop task. The service receives that task's callbacks and passes them to the engine in
 * _engine. Only a successful finish clears the key, sets filesOnDevice and starts the draw loop.
 * Each pass draws the bitmap loaded on the previous pass, then loads the next frame, then reposts
 * itself on a handler while visible. The chosen background and the night interval pick the image
 * set.
 */
package pl.oblevia.flowersandbutterfliesfree;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import pl.oblevia.flowersandbutterfliesfree.scaleandcrop.ScaleAndCropTask;
import pl.oblevia.flowersandbutterfliesfree.scaleandcrop.ScaleAndCropTaskInterface;

public class FlowersAndButterfliesWallpaperService extends WallpaperService implements
		ScaleAndCropTaskInterface {
	/**
	 * Sets where the text sits against y in drawHvAlignedText: the glyph top, glyph centre,
	 * baseline or glyph bottom.
	 */
	public enum TextVertAlign {
		Top, Middle, Baseline, Bottom
	};

	/**
	 * Holds the engine that receives the task callbacks: each task points it at the engine that
	 * started it before it reports.
	 */
	private FlowersAndButterfliesWallpapperEngine _engine;

	public class FlowersAndButterfliesWallpapperEngine extends Engine {
		private final Handler handler = new Handler();
		/**
		 * Draws a frame only once the files exist. draw reposts this runner, which makes the loop.
		 * An exception is printed, and the loop then stops until the runner is posted again.
		 */
		private final Runnable drawRunner = new Runnable() {
			@Override
			public void run() {
			    if (filesOnDevice)
			    {
				try {
					draw();
				} catch (Exception e) {
					e.printStackTrace();
				}
			    }
			}
		};

		private final Runnable drawStartDownloadRunner = new Runnable() {
			@Override
			public void run() {
				try {
					drawProgress(
							getString(R.string.app_files_scaleandcrop_pending),
							0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		
		public ScaleAndCropTask scaleAndCropTask;
		
		private boolean visible = true;
		/**
		 * Stays false until the frame files are present. onCreate sets it when the first-run key
		 * is already cleared, and scaleAndCropFinished sets it after a success.
		 */
		private Boolean filesOnDevice = false;
		/**
		 * Frame index runs 0..24, and file names use it plus one, so the files are numbered 1 to
		 * 25.
		 */
		private int currentFrame = 0;
		private Bitmap animationBitmap = null;
		/**
		 * Surface size from onSurfaceChanged: frames are stretched to it and the progress text is
		 * placed by it.
		 */
		private int screenWidth;
		private int screenHeight;
		private Paint paint;
		private String selectedBackground;
		private String selectedDayPart;

		Boolean isFirstRun = true;

		public FlowersAndButterfliesWallpapperEngine() {
			super();

			paint = new Paint();

			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(FlowersAndButterfliesWallpaperService.this);
			selectedBackground = prefs.getString("selected_background", "1");
			selectedDayPart = countDayPart(prefs);

			paint.setAntiAlias(true);
			paint.setColor(Color.argb(128, 128, 255, 255));
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeWidth(10f);
		}

		/**
		 * Returns "n" when the current time falls within the configured night
		 * interval (which may wrap past midnight), otherwise "d".
		 */
		@SuppressLint("SimpleDateFormat")
		private String countDayPart(SharedPreferences prefs) {
			// A ParseException leaves the day value. Times become minutes since midnight. With the
			// defaults 18:00 and 07:00, start is 1080 and end is 420, so the wrap branch runs. At
			// 20:00 (1200) the first test matches, at 05:00 (300) the second matches, and at 12:00
			// (720) neither matches, giving d.
			String dayPart = "d";
			try {
				String startTimeString = prefs.getString("night_start_time",
						"18:00");
				String endTimeString = prefs.getString("night_end_time", "07:00");
				DateFormat sdf = new SimpleDateFormat("HH:mm",
						Locale.getDefault());
				Date startTime = sdf.parse(startTimeString);
				Date endTime = sdf.parse(endTimeString);
				Date currentDate = new Date();
				int startMinutes = startTime.getMinutes()
						+ startTime.getHours() * 60;
				int endMinutes = endTime.getMinutes() + endTime.getHours() * 60;
				int currentMinutes = currentDate.getMinutes()
						+ currentDate.getHours() * 60;

				// Without a wrap, start is inclusive and end exclusive: from 01:00 to 05:00, 04:59
				// is night and 05:00 is day.
				if (startMinutes < endMinutes) {
					if (startMinutes <= currentMinutes
							&& endMinutes > currentMinutes)
						dayPart = "n";
				} else {
					if (startMinutes <= currentMinutes
							&& endMinutes < currentMinutes)
						dayPart = "n";
					if (startMinutes >= currentMinutes
							&& endMinutes > currentMinutes)
						dayPart = "n";
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return dayPart;
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			try {
				// The flag is stored under the version key and defaults to true, so with no stored
				// flag the task runs.
				isFirstRun = PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext())
						.getBoolean(Consts.VERSION, true);

				if (isFirstRun) {
					handler.post(drawStartDownloadRunner);
					scaleAndCropTask = new ScaleAndCropTask() {
						@Override
						protected void onProgressUpdate(Integer... values) {
							_engine = FlowersAndButterfliesWallpapperEngine.this;
							super.onProgressUpdate(values);
						}

						@Override
						protected void onPostExecute(Boolean result) {
							_engine = FlowersAndButterfliesWallpapperEngine.this;
							super.onPostExecute(result);
						}
					};
					// The task is given the service, which implements the task's callback
					// interface.
					scaleAndCropTask.connect(FlowersAndButterfliesWallpaperService.this);
					scaleAndCropTask.execute();
				} else {
					// The files are already prepared: mark them present and load the first frame.
					// The loop starts when the engine becomes visible.
					filesOnDevice = true;
					prepareBitmap();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void onDestroy() {
			if (scaleAndCropTask != null && !scaleAndCropTask.isCancelled() && scaleAndCropTask.isRunning()) {
				scaleAndCropTask.cancel(true);
			}				
		    super.onDestroy();
		}

		/**
		 * Loads the bitmap for the current frame and returns the time it took
		 * in milliseconds.
		 */
		private long prepareBitmap() throws IOException {
			// Name example: background 1, day part d and currentFrame 0 give anima1d_klatka1.jpg,
			// read from the app's private files.
			long milis = 0;
			long milisStart = Calendar.getInstance().getTimeInMillis();
			InputStream input = null;

			try {
					String frameImage = String.format(Locale.getDefault(),
							"anima%s%s_klatka%s.jpg", selectedBackground,
							selectedDayPart, currentFrame + 1);

					if (frameImage == null || frameImage.length() == 0)
						return milis;

					// If opening fails, the exception is printed and animationBitmap keeps its old
					// value. A stream that decodes to nothing sets it to null, and drawPattern
					// then skips drawing.
					input = openFileInput(frameImage);
					animationBitmap = BitmapFactory.decodeStream(input);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (input != null) {
					try {
						input.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			long milisEnd = Calendar.getInstance().getTimeInMillis();
			milis = milisEnd - milisStart;
			return milis;
		} 

		@Override
		public void onVisibilityChanged(boolean visible) {
			try {
				this.visible = visible;
				if (visible) {
					// The runner runs later from the handler queue, so the values reread below are
					// used by the next frame load.
					handler.post(drawRunner);
					SharedPreferences prefs = PreferenceManager
							.getDefaultSharedPreferences(FlowersAndButterfliesWallpaperService.this);
					selectedBackground = prefs.getString(
							"selected_background", "1");
					selectedDayPart = countDayPart(prefs);
				} else {
					handler.removeCallbacks(drawRunner);
				}
			} catch (Exception e) {
			}
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			visible = false;
			handler.removeCallbacks(drawRunner);
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {
			screenWidth = width;
			screenHeight = height;
			super.onSurfaceChanged(holder, format, width, height);
		}

		private void draw() {
			if (filesOnDevice) {
				SurfaceHolder holder = getSurfaceHolder();
				Canvas canvas = null;
				long prepareTime = 0;
				
				// Removing pending runs leaves only the one posted below in the queue.
				handler.removeCallbacks(drawRunner);
				
				try {
					canvas = holder.lockCanvas();
					prepareTime = drawPattern(canvas);
				} finally {
					if (canvas != null) {
						holder.unlockCanvasAndPost(canvas);
					}
				}

				if (visible) {
					// The delay is the frame time minus the load time, floored at 0. With 83 ms
					// and a 30 ms load, the next frame comes after 53 ms; a 100 ms load reposts at
					// once.
					int frameTime = Consts.frameAnimationTime;
					handler.postDelayed(drawRunner, prepareTime > frameTime ? 0
							: frameTime - prepareTime);
				}
			}
		}

		private void drawProgress(Object info, Integer progress) {
			SurfaceHolder holder = getSurfaceHolder();
			if (holder != null) {
				Canvas canvas = null;
				handler.removeCallbacks(drawRunner);
				try {
					canvas = holder.lockCanvas();

					paint.setStyle(Paint.Style.FILL);
					paint.setAntiAlias(true);

					if (canvas != null) {
						// Clears the surface to transparent, then draws the percentage large with
						// its top at a quarter of the height. The message is drawn small with its
						// bottom at mid-height.
						canvas.drawColor(Color.TRANSPARENT,
								PorterDuff.Mode.CLEAR);
						String infoMessage = info.toString();
						paint.setTextSize(100);
						drawHvAlignedText(canvas, screenWidth / 2,
								screenHeight / 4, progress + "%", paint,
								Paint.Align.CENTER, TextVertAlign.Top);
						paint.setTextSize(20);
						drawHvAlignedText(canvas, screenWidth / 2,
								screenHeight / 2, infoMessage, paint,
								Paint.Align.CENTER, TextVertAlign.Bottom);
					}
				} finally {
					if (canvas != null) {
						holder.unlockCanvasAndPost(canvas);
					}
				}
			}
		}

		private long drawPattern(Canvas canvas) {
			long predRysowanie = 0;

			// The bitmap drawn now was loaded on the previous pass. The index then advances,
			// wrapping from 24 to 0, and the frame for the new index is loaded for the next pass.
			Bitmap bitmap = animationBitmap;
			if (currentFrame < 24)
				currentFrame++;
			else
				currentFrame = 0;

			Rect dst = new Rect(0, 0, screenWidth, screenHeight);
			if (bitmap != null)
				canvas.drawBitmap(bitmap, null, dst, null);
			try {
				predRysowanie = prepareBitmap();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return predRysowanie;
		}
	}

	
	
	@Override
	public Engine onCreateEngine() {
		_engine = new FlowersAndButterfliesWallpapperEngine();
		return _engine;
	}

	/**
	 * Draws the specified text on the canvas using the given x/y coordinates.
	 * The caller can specify horizontal and vertical alignment (see definition
	 * of "TextVertAlign" enum) to determine the text's placement relative to
	 * the x/y coordinates. (Default alignment would be: left & baseline.)
	 */
	private static void drawHvAlignedText(Canvas canvas, float x, float y,
			String text, Paint paint, Paint.Align horizAlign,
			TextVertAlign vertAlign) {
		// bounds.top is the glyph top measured from the baseline and is negative above it. With y
		// 100, top -70 and bottom 20, the baseline is 170 for Top, 80 for Bottom and 125 for
		// Middle (height 90 halved).
		float textX = x;
		float textY = y;
		paint.setTextAlign(horizAlign);
		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);
		switch (vertAlign) {
		case Top:
			textY = y - bounds.top;
			break;
		case Middle:
			textY = y - bounds.top - bounds.height() / 2;
			break;
		case Bottom:
			textY = y - (bounds.height() + bounds.top);
			break;
		case Baseline:
			break;
		}

		canvas.drawText(text, textX, textY, paint);
	}

	@Override
	public void scaleAndCropProgress(Integer progress) {
		_engine.drawProgress(getString(R.string.app_files_scaleandcrop_pending), progress);		
	}

	@Override
	public void scaleAndCropError(String message) {
		Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
		toast.show();
	}

	@Override
	public void scaleAndCropFinished(Boolean result) {
        // Order matters here. The first frame is loaded and the flag cleared with a synchronous
        // commit. filesOnDevice is then set before onVisibilityChanged posts the runner, because
        // the runner draws nothing while it is false.
        if (result) {
            _engine.drawProgress(getString(R.string.app_files_scaleandcrop_finished), 100);
            
            try {
				_engine.prepareBitmap();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(Consts.VERSION, false);
			editor.commit();                	
	
			_engine.scaleAndCropTask = null;
			
			_engine.filesOnDevice = true;
        	
        	_engine.onVisibilityChanged(true);
        	
        } else {
            // On failure the flag stays set, so the task runs again when an engine is next
            // created. The problem message is drawn with 999 as its number and is also shown as a
            // toast.
            _engine.drawProgress(getString(R.string.app_files_scaleandcrop_problem), 999);
            Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.app_files_scaleandcrop_problem), Toast.LENGTH_LONG);
            toast.show();
        }
	}		
}
