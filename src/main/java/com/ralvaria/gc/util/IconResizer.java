package com.ralvaria.gc.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

/**
 * Brings icons to the size of an app icon times a multiplier: a larger icon is scaled down with its
 * aspect ratio kept, a smaller one is enlarged only when upscaling is on, else centred on a
 * transparent square of that size.
 */
public class IconResizer {

	private final Context context;
	private final int iconSize;
	private float multiplier = 1f;
	private boolean upscale;

	public IconResizer(Context context) {
		this.context = context;
		this.iconSize = (int) context.getResources().getDimension(android.R.dimen.app_icon_size);
	}

	public void setMultiplier(float multiplier) {
		this.multiplier = multiplier;
	}

	public void setUpscale(boolean upscale) {
		this.upscale = upscale;
	}

	public Drawable createIconThumbnail(Drawable icon) {
		if (icon == null) {
			return null;
		}
		int size = Math.max(1, Math.round(iconSize * multiplier));
		int iconWidth = icon.getIntrinsicWidth();
		int iconHeight = icon.getIntrinsicHeight();
		if (iconWidth <= 0 || iconHeight <= 0) {
			// no intrinsic size (a colour, a shape): it takes the whole square
			iconWidth = size;
			iconHeight = size;
		}

		float scale = Math.min((float) size / iconWidth, (float) size / iconHeight);
		if (scale > 1f && !upscale) {
			scale = 1f;
		}
		int width = Math.max(1, Math.round(iconWidth * scale));
		int height = Math.max(1, Math.round(iconHeight * scale));

		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Rect oldBounds = new Rect(icon.getBounds());
		int left = (size - width) / 2;
		int top = (size - height) / 2;
		icon.setBounds(left, top, left + width, top + height);
		icon.draw(canvas);
		icon.setBounds(oldBounds);

		BitmapDrawable thumbnail = new BitmapDrawable(context.getResources(), bitmap);
		thumbnail.setBounds(0, 0, size, size);
		return thumbnail;
	}

	public static int convertDp2Px(Context context, int dp) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics()));
	}
}
