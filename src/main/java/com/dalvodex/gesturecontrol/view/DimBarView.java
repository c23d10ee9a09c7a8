/*
 * Draws a short line of red text in a window-level overlay and takes every touch that lands on it.
 * The private static show adds a new instance to the WindowManager, and the constructor and onDraw
 * both request low-profile system bars.
 */
package com.dalvodex.gesturecontrol.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public class DimBarView extends ViewGroup {
	private Paint mLoadPaint;

	private static void show(Context context) {
		View mView = new DimBarView(context);
		// Wrap-content size and the priority-phone window type; NOT_TOUCH_MODAL lets touches
		// outside the view reach the windows behind, and WATCH_OUTSIDE_TOUCH still reports them
		// here as outside events.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_PRIORITY_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				PixelFormat.TRANSLUCENT);
		params.setTitle("Load Average");
		WindowManager wm = (WindowManager) context.getSystemService("window");
		wm.addView(mView, params);
	}
	
	public DimBarView(Context context) {
		super(context);
		mLoadPaint = new Paint();
        mLoadPaint.setAntiAlias(true);
        mLoadPaint.setTextSize(10);
        mLoadPaint.setARGB(255, 255, 0, 0);
        // A ViewGroup skips onDraw unless this is cleared.
        setWillNotDraw(false);
        
        setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes every touch on the view.
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b){ }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawText("Hello World", 5, 15, mLoadPaint);

        // Requested again on each draw, not only once in the constructor.
        setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
    } 	
}
