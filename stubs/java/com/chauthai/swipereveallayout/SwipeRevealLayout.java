// Stand-in for com.chauthai.swipereveallayout.SwipeRevealLayout (swipe-reveal-layout, not served here):
// the first child is the secondary view, fixed at the right edge; the second child is the main view
// on top of it. Dragging the main view to the left reveals the secondary view (androidx ViewDragHelper).
package com.chauthai.swipereveallayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

public class SwipeRevealLayout extends FrameLayout {

    interface DragStateChangeListener {
        void onOpenStateChanged(boolean open);
    }

    private View mainView;
    private View secondaryView;
    private final ViewDragHelper dragHelper;
    private final float minFlingVelocity;
    /** Left of the main view relative to its closed place: 0 closed, -secondary width open. */
    private int mainOffset;
    private boolean isOpen;
    private DragStateChangeListener dragStateChangeListener;

    public SwipeRevealLayout(Context context) {
        this(context, null);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The attributes are only passed to FrameLayout; the library's own layout attributes, such as
     * the drag edge and mode, are not read, so the main view can only slide to the left.
     */
    public SwipeRevealLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dragHelper = ViewDragHelper.create(this, 1.0f, new DragCallback());
        minFlingVelocity = 300 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findChildren();
    }

    private void findChildren() {
        if (getChildCount() >= 2) {
            secondaryView = getChildAt(0);
            mainView = getChildAt(1);
        } else if (getChildCount() == 1) {
            mainView = getChildAt(0);
        }
    }

    private int revealWidth() {
        return secondaryView == null ? 0 : secondaryView.getWidth();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        findChildren();
        if (secondaryView != null) {
            int secondaryLeft = getWidth() - getPaddingRight() - secondaryView.getMeasuredWidth();
            secondaryView.offsetLeftAndRight(secondaryLeft - secondaryView.getLeft());
        }
        if (mainView != null) {
            if (!dragHelperActive()) {
                mainOffset = isOpen ? -revealWidth() : 0;
            }
            mainView.offsetLeftAndRight(getPaddingLeft() + mainOffset - mainView.getLeft());
        }
    }

    private boolean dragHelperActive() {
        return dragHelper.getViewDragState() != ViewDragHelper.STATE_IDLE;
    }

    public void open(boolean animation) {
        moveTo(true, animation);
    }

    public void close(boolean animation) {
        moveTo(false, animation);
    }

    private void moveTo(boolean open, boolean animation) {
        if (mainView == null) {
            findChildren();
        }
        int target = open ? -revealWidth() : 0;
        if (animation && mainView != null && isLaidOut()) {
            if (dragHelper.smoothSlideViewTo(mainView, getPaddingLeft() + target, mainView.getTop())) {
                ViewCompat.postInvalidateOnAnimation(this);
            } else {
                setOpen(open);
            }
        } else {
            dragHelper.abort();
            mainOffset = target;
            setOpen(open);
            requestLayout();
        }
    }

    private void setOpen(boolean open) {
        boolean changed = isOpen != open;
        isOpen = open;
        if (changed && dragStateChangeListener != null) {
            dragStateChangeListener.onOpenStateChanged(open);
        }
    }

    /**
     * In the library this query is public; here it is package-private, so code outside this
     * package cannot ask whether a row is open.
     */
    boolean isOpened() {
        return isOpen;
    }

    void setDragStateChangeListener(DragStateChangeListener listener) {
        dragStateChangeListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(@NonNull View child, int pointerId) {
            return child == mainView && revealWidth() > 0;
        }

        @Override
        public void onViewCaptured(@NonNull View capturedChild, int activePointerId) {
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }

        @Override
        public int getViewHorizontalDragRange(@NonNull View child) {
            return revealWidth();
        }

        @Override
        public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
            int closedLeft = getPaddingLeft();
            return Math.max(closedLeft - revealWidth(), Math.min(closedLeft, left));
        }

        @Override
        public int clampViewPositionVertical(@NonNull View child, int top, int dy) {
            return child.getTop();
        }

        @Override
        public void onViewPositionChanged(@NonNull View changedView, int left, int top, int dx, int dy) {
            mainOffset = left - getPaddingLeft();
        }

        @Override
        public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
            boolean open;
            if (xvel < -minFlingVelocity) {
                open = true;
            } else if (xvel > minFlingVelocity) {
                open = false;
            } else {
                open = mainOffset < -revealWidth() / 2;
            }
            dragHelper.settleCapturedViewAt(getPaddingLeft() + (open ? -revealWidth() : 0), releasedChild.getTop());
            ViewCompat.postInvalidateOnAnimation(SwipeRevealLayout.this);
        }

        @Override
        public void onViewDragStateChanged(int state) {
            if (state == ViewDragHelper.STATE_IDLE) {
                setOpen(mainOffset < 0);
            }
        }
    }
}
