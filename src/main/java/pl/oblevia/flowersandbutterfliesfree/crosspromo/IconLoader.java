package pl.oblevia.flowersandbutterfliesfree.crosspromo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;

/**
 * Downloads a cross-promotion icon on a background thread and hands it over on the main thread;
 * a failed download leaves the row without an icon.
 */
public class IconLoader {
	public interface Target {
		void onIcon(Drawable icon);
	}

	public static void load(final Context context, final String url, final Target target) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream input = new URL(url).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(input);
					input.close();
					if (bitmap != null) {
						main.post(new Runnable() {
							@Override
							public void run() {
								target.onIcon(new BitmapDrawable(context.getResources(), bitmap));
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
