package com.ixtevan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;

/**
 * Chart of the 32 permanent teeth in universal numbering, as seen facing the patient: the upper
 * jaw on top with teeth 1 (upper right third molar) to 16 from left to right, the lower jaw below
 * with teeth 32 (lower right third molar) to 17 from left to right. These numbers are the ones
 * stored as a note's zaw id. A tooth is filled with its colour from setColors, white if it has
 * none, and a tap on it is reported to the Handler with its number.
 */
public class DentitionUI extends View {

    public interface Handler {
        void onToothClicked(int toothNumber);
    }

    private static final int TEETH_PER_JAW = 16;

    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mOutlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private SparseIntArray mColors = new SparseIntArray();
    private Handler mHandler;

    public DentitionUI(Context context, AttributeSet attrs) {
        super(context, attrs);
        mOutlinePaint.setStyle(Paint.Style.STROKE);
        mOutlinePaint.setColor(Color.GRAY);
        mOutlinePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    /**
     * Tooth number to ARGB colour; teeth not in the map are drawn white.
     */
    public void setColors(SparseIntArray colors) {
        mColors = colors == null ? new SparseIntArray() : colors;
        invalidate();
    }

    /**
     * The tooth whose column and jaw hold the point; the upper half of the view is the upper jaw.
     */
    private int toothAt(float x, float y) {
        int column = (int) (x * TEETH_PER_JAW / getWidth());
        column = Math.max(0, Math.min(TEETH_PER_JAW - 1, column));
        return y < getHeight() / 2f ? column + 1 : 2 * TEETH_PER_JAW - column;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellWidth = getWidth() / (float) TEETH_PER_JAW;
        float jawHeight = getHeight() / 2f;
        float gap = Math.min(cellWidth, jawHeight) * 0.1f;
        float corner = cellWidth / 3;
        mTextPaint.setTextSize(Math.min(cellWidth * 0.45f, jawHeight * 0.3f));
        for (int tooth = 1; tooth <= 2 * TEETH_PER_JAW; tooth++) {
            boolean upper = tooth <= TEETH_PER_JAW;
            int column = upper ? tooth - 1 : 2 * TEETH_PER_JAW - tooth;
            float top = upper ? 0 : jawHeight;
            mRect.set(column * cellWidth + gap, top + gap, (column + 1) * cellWidth - gap, top + jawHeight - gap);
            int color = mColors.get(tooth, Color.WHITE);
            mFillPaint.setColor(color);
            canvas.drawRoundRect(mRect, corner, corner, mFillPaint);
            canvas.drawRoundRect(mRect, corner, corner, mOutlinePaint);
            // Dark number on light teeth, white number on dark ones.
            int luminance = (299 * Color.red(color) + 587 * Color.green(color) + 114 * Color.blue(color)) / 1000;
            mTextPaint.setColor(luminance < 140 ? Color.WHITE : Color.BLACK);
            canvas.drawText(String.valueOf(tooth), mRect.centerX(),
                    mRect.centerY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2, mTextPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            performClick();
            if (mHandler != null) {
                mHandler.onToothClicked(toothAt(event.getX(), event.getY()));
            }
        }
        return true;
    }
}
