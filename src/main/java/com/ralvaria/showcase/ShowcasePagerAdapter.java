package com.ralvaria.showcase;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.support.v4.view.PagerAdapter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Makes one view for each help page: the screen dimmed, a ring around the page's target and the
 * page's title and message.
 */
public class ShowcasePagerAdapter extends PagerAdapter {

    private final Context context;
    private final List<ShowcasePageModel> pageList;

    public ShowcasePagerAdapter(Context context, List<ShowcasePageModel> pageList) {
        this.context = context;
        this.pageList = pageList;
    }

    @Override
    public int getCount() {
        return pageList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = new PageView(context, pageList.get(position));
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * One page.
     */
    private static class PageView extends LinearLayout {

        private final ShowcasePageModel model;
        private final Paint ringPaint;
        private final int radius;

        PageView(Context context, ShowcasePageModel model) {
            super(context);
            this.model = model;
            setWillNotDraw(false);
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER);
            float density = context.getResources().getDisplayMetrics().density;
            int padding = (int) (24 * density);
            setPadding(padding, padding, padding, padding);
            radius = (int) (40 * density);

            ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            ringPaint.setColor(0xff33b5e5);
            ringPaint.setStyle(Paint.Style.STROKE);
            ringPaint.setStrokeWidth(4 * density);

            TextView title = new TextView(context);
            title.setText(model.getTitleRes());
            title.setTextColor(Color.WHITE);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            title.setGravity(Gravity.CENTER);
            addView(title);

            TextView message = new TextView(context);
            message.setText(model.getMessageRes());
            message.setTextColor(Color.WHITE);
            message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            message.setGravity(Gravity.CENTER);
            message.setPadding(0, padding / 2, 0, 0);
            addView(message);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(0xcc000000);
            if (model.getTarget() != null) {
                Point point = model.getTarget().getPoint(this);
                if (point != null) {
                    canvas.drawCircle(point.x, point.y, radius, ringPaint);
                }
            }
        }
    }
}
