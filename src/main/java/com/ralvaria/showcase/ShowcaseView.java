/*
 * Builds a full-screen overlay that shows help pages from a list in a ViewPager and paints
 * page-indicator dots over it. No child views exist until show() calls init(), which inflates the
 * layout, wires the adapter and listeners, and only then adds the view to the WindowManager. The
 * attached flag ties show(), hide() and isVisible() together, so repeated show or hide calls do
 * nothing. Page changes and configuration changes call invalidate(), which makes draw() paint the
 * dots again.
 */
package com.ralvaria.showcase;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PixelFormat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import java.util.List;

/**
 * Full screen contextual help. Shows paged contextual help
 * 
 */
public class ShowcaseView extends LinearLayout
{
    /**
     * Page list.
     */
    private List<ShowcasePageModel> pageList;
  
    /**
     * Parent context.
     */
    private Context                 context;

    /**
     * Page adapter.
     */
    private ShowcasePagerAdapter    adapter;

    /**
     * Indicates that this view is attached.
     */
    private boolean                 attached;

    /**
     * Root view.
     */
    private View                    root;

    /**
     * Paging widget.
     * 
     */
    private ViewPager pager;

    /**
     * Pager color.
     */
    private Paint pagerPaint;

    /**
     * Only stores the context and page list; the views are built later, on each show().
     */
    public ShowcaseView(Context context, List<ShowcasePageModel> pageList)
    {
        super(context, null);

        this.context = context;
        this.pageList = pageList;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig)
    {
        // Redraws so the dots are centred again against the new canvas width.
        invalidate();
    }

    /**
     * Initialize the views and the pager. Any key press hides this view.
     */
    private void init()
    {
        pagerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pagerPaint.setColor(Color.WHITE);
        pagerPaint.setStyle(Style.FILL);

        // Clears the root left from an earlier show(), so a second show() after hide() does not
        // stack two layouts.
        removeAllViews();

        setOrientation(VERTICAL);

        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflated with attachToRoot false and added by addView below, once the pager is wired.
        root = inflater.inflate(R.layout.showcase_view_layout, this, false);

        pager = (ViewPager) root.findViewById(R.id.pager);

        adapter = new ShowcasePagerAdapter(context, pageList);
        pager.setAdapter(adapter);
        // The page dots that draw() paints follow the current page.
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position)
            {
                invalidate();
            }
        });

        addView(root);

        // Focus lets the root receive key events, which the listener below uses for dismissal.
        root.setFocusable(true);
        root.setFocusableInTouchMode(true);

        root.setOnKeyListener(new OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Fires for every key event, including both down and up, and consumes it, so any
                // key closes the overlay.
                hide();
                return true;
            }
        });
    }

    /**
     * Show this view.
     * 
     * @param context
     *            the context.
     * 
     */
    public void show(Context context)
    {
        if (!attached)
        {
            init();

            // Uses the context passed to show(), while hide() uses the one stored by the
            // constructor.
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

            // A system alert window that floats above other windows and lets translucent pixels
            // show what lies beneath.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                    PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.CENTER;

            this.setBackgroundColor(0x00000000);
            wm.addView(this, params);

            // Set only after addView, so if adding the window throws, the view stays not attached.
            attached = true;

            invalidate();
        }
    }

    /**
     * Hide this view.
     * 
     */
    public void hide()
    {
        if (attached)
        {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // Removes the window synchronously and clears the flag, so a later show() builds it
            // again.
            wm.removeViewImmediate(this);
            attached = false;
        }
    }

    /**
     * Check visible.
     * 
     * @return visible state
     */
    public boolean isVisible()
    {
        return attached;
    }

    @Override
    public void draw(Canvas canvas)
    {
        // Draw views;
        super.draw(canvas);

        // adapter and pager are set by init(), which show() runs before the view is added to the
        // window.
        int pagerSize = adapter.getCount();

        if (pagerSize > 1)
        {
            // Dot spacing of 20dp in pixels, for example 40 at a density of 2.
            int circleSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources()
                    .getDisplayMetrics());

            // Span between the first and last dot centres; with 3 pages and a 40px spacing it is
            // 80, so on a 480px canvas x is 200 and dots sit at 200, 240 and 280.
            int width = circleSize * (pagerSize - 1);
            int x = (canvas.getWidth() - width) / 2;

            // Dots sit one spacing above the pager's bottom edge.
            int y = pager.getBottom() - circleSize;

            for (int i = 0; i < pagerSize; ++i)
            {
                if (i == pager.getCurrentItem())
                {
                    // The current page gets a 10px radius and the others 5px; these radii are raw
                    // pixels, not dp.
                    canvas.drawCircle(x + circleSize * i, y, 10, pagerPaint);
                }
                else
                {
                    canvas.drawCircle(x + circleSize * i, y, 5, pagerPaint);
                }
            }

        }

    }
}
