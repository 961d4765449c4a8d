package com.ixtevan.swipylayout;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.CircularProgressDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Pull to refresh from either edge of its one content view (e.g. a RecyclerView). Pulling down
 * while the content is at its top, or up while it is at its bottom, shows a spinner that follows
 * the finger; releasing it far enough keeps the spinner turning and tells the OnRefreshListener
 * which edge was pulled, TOP or BOTTOM. setRefreshing(false) stops it once the work is done.
 */
public class SwipyRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh(SwipyRefreshLayoutDirection direction);
    }

    /** The spinner moves half as far as the finger. */
    private static final float DRAG_RATE = 0.5f;

    private final int mTouchSlop;
    private final int mSpinnerSize;
    /** How far the spinner must be pulled for a release to refresh. */
    private final int mTriggerDistance;
    private final CircularProgressDrawable mProgress;
    private final ImageView mSpinner;
    private OnRefreshListener mListener;
    private boolean mRefreshing;
    private float mDownY;
    /** The edge being pulled, or null while no pull is under way. */
    private SwipyRefreshLayoutDirection mPulledEdge;

    public SwipyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mSpinnerSize = (int) (40 * density);
        mTriggerDistance = (int) (64 * density);
        mProgress = new CircularProgressDrawable(context);
        mProgress.setStyle(CircularProgressDrawable.DEFAULT);
        mSpinner = new ImageView(context);
        mSpinner.setImageDrawable(mProgress);
        mSpinner.setVisibility(View.GONE);
        addView(mSpinner, new LayoutParams(mSpinnerSize, mSpinnerSize, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
    }

    public void setColorSchemeResources(int... colorResIds) {
        int[] colors = new int[colorResIds.length];
        for (int i = 0; i < colorResIds.length; i++) {
            colors[i] = ContextCompat.getColor(getContext(), colorResIds[i]);
        }
        mProgress.setColorSchemeColors(colors);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    /**
     * true shows the spinner turning at the edge last pulled (the top if none); false hides it.
     */
    public void setRefreshing(boolean refreshing) {
        mRefreshing = refreshing;
        if (refreshing) {
            moveSpinner(mTriggerDistance);
            mProgress.setArrowEnabled(false);
            mProgress.start();
        } else {
            mProgress.stop();
            mSpinner.setVisibility(View.GONE);
            mPulledEdge = null;
        }
    }

    private View getContent() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != mSpinner) {
                return getChildAt(i);
            }
        }
        return null;
    }

    /**
     * The edge a move of dy from the touch-down pulls: down past the slop at the content's top, or
     * up past the slop at its bottom. Otherwise null, and the content scrolls as usual.
     */
    private SwipyRefreshLayoutDirection edgePulledBy(float dy) {
        View content = getContent();
        if (content == null) {
            return null;
        }
        if (dy > mTouchSlop && !content.canScrollVertically(-1)) {
            return SwipyRefreshLayoutDirection.TOP;
        }
        if (dy < -mTouchSlop && !content.canScrollVertically(1)) {
            return SwipyRefreshLayoutDirection.BOTTOM;
        }
        return null;
    }

    /** Shows the spinner the given distance in from the pulled edge. */
    private void moveSpinner(float distance) {
        if (mSpinner.getVisibility() != View.VISIBLE) {
            mSpinner.setVisibility(View.VISIBLE);
            // Over the content, which XML adds after the spinner.
            mSpinner.bringToFront();
        }
        float offset = Math.min(distance, mTriggerDistance) - mSpinnerSize;
        mSpinner.setTranslationY(mPulledEdge == SwipyRefreshLayoutDirection.BOTTOM
                ? getHeight() - mSpinnerSize - offset : offset);
        mProgress.setStartEndTrim(0f, Math.min(0.8f, distance / mTriggerDistance * 0.8f));
        mProgress.setArrowEnabled(true);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!isEnabled() || mRefreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                mPulledEdge = null;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mPulledEdge == null) {
                    mPulledEdge = edgePulledBy(event.getY() - mDownY);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mPulledEdge = null;
                break;
        }
        return mPulledEdge != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || mRefreshing) {
            return false;
        }
        float distance = Math.abs(event.getY() - mDownY) * DRAG_RATE;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                mPulledEdge = null;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mPulledEdge == null) {
                    mPulledEdge = edgePulledBy(event.getY() - mDownY);
                }
                if (mPulledEdge != null) {
                    moveSpinner(distance);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mPulledEdge != null && distance >= mTriggerDistance) {
                    SwipyRefreshLayoutDirection edge = mPulledEdge;
                    setRefreshing(true);
                    if (mListener != null) {
                        mListener.onRefresh(edge);
                    }
                } else {
                    setRefreshing(false);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                setRefreshing(false);
                return true;
        }
        return false;
    }
}
