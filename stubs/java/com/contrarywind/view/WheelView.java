// Stand-in for com.contrarywind.view.WheelView (Android-PickerView wheelview, not served here):
// draws the current item and its neighbours as text; a vertical drag, fling or tap changes the
// current item and then calls the OnItemSelectedListener. setCurrentItem does not call it.
package com.contrarywind.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;

public class WheelView extends View {

    private static final int ITEMS_VISIBLE = 7;

    @SuppressWarnings("rawtypes")
    private WheelAdapter adapter;
    private int selectedItem;
    private boolean isLoop = true;
    private boolean isAlphaGradient;
    private int textColorCenter = 0xFF2A2A2A;
    private int textColorOut = 0xFFA8A8A8;
    private int dividerColor = 0xFFD5D5D5;
    private OnItemSelectedListener onItemSelectedListener;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint();
    private final float itemHeight;
    private final int touchSlop;

    /** Drag offset in px; positive moves the items down (towards earlier items). */
    private float offset;
    private float downY;
    private float lastY;
    private boolean dragging;
    private VelocityTracker velocityTracker;
    private ValueAnimator settleAnimator;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        dividerPaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
        itemHeight = textSize * 2.4f;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @SuppressWarnings("rawtypes")
    public final void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        requestLayout();
        invalidate();
    }

    @SuppressWarnings("rawtypes")
    public final WheelAdapter getAdapter() {
        return adapter;
    }

    public final void setCurrentItem(int currentItem) {
        if (settleAnimator != null) {
            settleAnimator.cancel();
        }
        selectedItem = currentItem;
        offset = 0;
        invalidate();
    }

    public final int getCurrentItem() {
        int count = itemsCount();
        if (count == 0) {
            return 0;
        }
        if (isLoop) {
            return wrap(selectedItem, count);
        }
        return Math.max(0, Math.min(selectedItem, count - 1));
    }

    public void setTextColorCenter(int textColorCenter) {
        this.textColorCenter = textColorCenter;
        invalidate();
    }

    public void setTextColorOut(int textColorOut) {
        this.textColorOut = textColorOut;
        invalidate();
    }

    public final void setCyclic(boolean cyclic) {
        isLoop = cyclic;
        invalidate();
    }

    public void setAlphaGradient(boolean alphaGradient) {
        isAlphaGradient = alphaGradient;
        invalidate();
    }

    public final void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    private int itemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private static int wrap(int index, int count) {
        return ((index % count) + count) % count;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float maxWidth = 0;
        for (int i = 0; i < itemsCount(); i++) {
            maxWidth = Math.max(maxWidth, textPaint.measureText(String.valueOf(adapter.getItem(i))));
        }
        int width = resolveSize((int) maxWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize((int) (itemHeight * ITEMS_VISIBLE) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        dividerPaint.setColor(dividerColor);
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, dividerPaint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, dividerPaint);
        int count = itemsCount();
        if (count == 0) {
            return;
        }
        int current = getCurrentItem();
        int half = (int) (centerY / itemHeight) + 1;
        int shift = Math.round(offset / itemHeight);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        for (int row = -half - 1 - shift; row <= half + 1 - shift; row++) {
            int index = current + row;
            if (isLoop) {
                index = wrap(index, count);
            } else if (index < 0 || index >= count) {
                continue;
            }
            float rowCenter = centerY + row * itemHeight + offset;
            float distance = Math.abs(rowCenter - centerY) / itemHeight;
            textPaint.setColor(distance < 0.5f ? textColorCenter : textColorOut);
            if (isAlphaGradient) {
                int alpha = (int) (255 * Math.max(0.1f, 1f - distance / (half + 1)));
                textPaint.setAlpha(alpha);
            }
            // Each item's text comes from String.valueOf, unlike the library's WheelView, which
            // uses getPickerViewText() for items that implement IPickerViewData.
            canvas.drawText(String.valueOf(adapter.getItem(index)), centerX, rowCenter - (fm.ascent + fm.descent) / 2, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int count = itemsCount();
        if (count == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (settleAnimator != null) {
                    settleAnimator.cancel();
                }
                downY = event.getY();
                lastY = downY;
                dragging = false;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    offset = clampOffset(offset + event.getY() - lastY);
                    invalidate();
                }
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                int steps;
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000);
                    float coast = clampOffset(offset + velocityTracker.getYVelocity() * 0.2f);
                    steps = -Math.round(coast / itemHeight);
                } else {
                    steps = Math.round((event.getY() - getHeight() / 2f - offset) / itemHeight);
                }
                settleTo(steps);
                performClick();
                releaseTracker();
                return true;
            case MotionEvent.ACTION_CANCEL:
                settleTo(-Math.round(offset / itemHeight));
                releaseTracker();
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private float clampOffset(float value) {
        if (isLoop) {
            return value;
        }
        int current = getCurrentItem();
        float max = current * itemHeight;
        float min = -(itemsCount() - 1 - current) * itemHeight;
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Moves the current item by steps, lets the drawn offset ease back to the new centre, and
     * reports the selection.
     */
    private void settleTo(int steps) {
        int count = itemsCount();
        int current = getCurrentItem();
        int target = isLoop ? wrap(current + steps, count) : Math.max(0, Math.min(current + steps, count - 1));
        float startOffset = offset + (isLoop ? steps : target - current) * itemHeight;
        selectedItem = target;
        offset = startOffset;
        settleAnimator = ValueAnimator.ofFloat(startOffset, 0f);
        settleAnimator.setDuration(200);
        settleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offset = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        settleAnimator.start();
        // The selection is reported as soon as the settle animation starts, unlike the library's
        // WheelView, which reports it only once the scroll has come to rest.
        if (onItemSelectedListener != null) {
            onItemSelectedListener.onItemSelected(getCurrentItem());
        }
    }

    private void releaseTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        dragging = false;
    }
}
