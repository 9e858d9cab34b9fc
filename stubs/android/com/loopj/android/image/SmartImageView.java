/*
 * Stand-in for the SmartImageView library, which no registry here serves: an ImageView whose
 * setImageUrl loads the picture off the UI thread and shows it.
 */
package com.loopj.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SmartImageView extends ImageView {

	public SmartImageView(Context context) {
		super(context);
	}

	public SmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Each call fetches afresh on a new thread, unlike the library, whose WebImage keeps pictures
	 * in a memory and disk cache.
	 */
	public void setImageUrl(final String url) {
		new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					final Bitmap bitmap;
					try (InputStream in = conn.getInputStream()) {
						bitmap = BitmapFactory.decodeStream(in);
					}
					post(new Runnable() {
						@Override
						public void run() {
							setImageBitmap(bitmap);
						}
					});
				} catch (Exception e) {
					// no picture: the view keeps what it shows
				}
			}
		}.start();
	}
}
