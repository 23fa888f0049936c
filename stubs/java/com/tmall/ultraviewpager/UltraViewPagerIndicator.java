// Stand-in for UltraViewPager's dot indicator (com.tmall.ultraviewpager; the served build takes
// only support-library adapters): a see-through overlay that draws one dot per page, the current
// page in the focus colour.
package com.tmall.ultraviewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

class UltraViewPagerIndicator extends View implements IUltraIndicatorBuilder {

    private final UltraViewPager ultraViewPager;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private UltraViewPager.Orientation orientation = UltraViewPager.Orientation.HORIZONTAL;
    private int focusColor = Color.WHITE;
    private int normalColor = 0x80FFFFFF;
    private int radius;
    private int marginLeft;
    private int marginTop;
    private int marginRight;
    private int marginBottom;
    private int gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;

    UltraViewPagerIndicator(Context context, UltraViewPager ultraViewPager) {
        super(context);
        this.ultraViewPager = ultraViewPager;
        radius = (int) (3 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public IUltraIndicatorBuilder setOrientation(UltraViewPager.Orientation orientation) {
        this.orientation = orientation;
        return this;
    }

    @Override
    public IUltraIndicatorBuilder setFocusColor(int focusColor) {
        this.focusColor = focusColor;
        return this;
    }

    @Override
    public IUltraIndicatorBuilder setNormalColor(int normalColor) {
        this.normalColor = normalColor;
        return this;
    }

    @Override
    public IUltraIndicatorBuilder setRadius(int radius) {
        this.radius = radius;
        return this;
    }

    @Override
    public IUltraIndicatorBuilder setMargin(int left, int top, int right, int bottom) {
        marginLeft = left;
        marginTop = top;
        marginRight = right;
        marginBottom = bottom;
        return this;
    }

    @Override
    public IUltraIndicatorBuilder setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    @Override
    public void build() {
        ultraViewPager.showIndicator(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        ViewPager viewPager = ultraViewPager.getViewPager();
        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        if (count == 0 || radius <= 0) {
            return;
        }
        boolean horizontal = orientation == UltraViewPager.Orientation.HORIZONTAL;
        int step = radius * 4;
        int length = step * (count - 1) + radius * 2;
        Rect container = new Rect(marginLeft, marginTop, getWidth() - marginRight, getHeight() - marginBottom);
        Rect box = new Rect();
        Gravity.apply(gravity, horizontal ? length : radius * 2, horizontal ? radius * 2 : length,
                container, box, getLayoutDirection());
        int current = viewPager.getCurrentItem();
        for (int i = 0; i < count; i++) {
            paint.setColor(i == current ? focusColor : normalColor);
            float cx = box.left + radius + (horizontal ? i * step : 0);
            float cy = box.top + radius + (horizontal ? 0 : i * step);
            canvas.drawCircle(cx, cy, radius, paint);
        }
    }
}
