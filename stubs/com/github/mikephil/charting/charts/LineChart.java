// Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.LineChart (library not served).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import java.text.DecimalFormat;
import java.util.List;

/**
 * Draws its data sets as lines over the plot area (the view minus its paddings and a text row for
 * the x labels). X spans the data's x range, y the bounds of the axis each set depends on. Zoom
 * and pan are kept as a scale and the visible part's start, both as fractions of the full range,
 * so value-to-pixel stays linear. Y labels are drawn inside the plot.
 */
public class LineChart extends Chart {

    /**
     * Each axis here gets five labels at unrounded even steps, where MPAndroidChart's axes take a
     * settable label count and round the step to a readable interval.
     */
    private static final int LABEL_COUNT = 5;
    private static final int HIGHLIGHT_COLOR = Color.rgb(255, 187, 115);

    private final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private LineData mData;
    private Highlight mHighlight;
    private boolean mAutoScaleMinMax;
    private float mMinVisibleX = 0f;
    private float mMaxVisibleX = Float.MAX_VALUE;
    private float mScaleX = 1f, mScaleY = 1f, mOffsetX, mOffsetY;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DecimalFormat mFormat = new DecimalFormat("0.#");
    private final RectF mContent = new RectF();
    private final Path mPath = new Path();

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextPaint.setTextSize(toPixels(TypedValue.COMPLEX_UNIT_SP, 10f));
    }

    public LineData getData() {
        return mData;
    }

    /** Replaces the data and drops the selection; the zoom stays. */
    public void setData(LineData data) {
        mData = data;
        mHighlight = null;
        notifyDataSetChanged();
        invalidate();
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    /** Kept only: both screens turn auto scaling off and fix the axis bounds instead. */
    public void setAutoScaleMinMaxEnabled(boolean enabled) {
        // The flag is stored but never read in this stub, unlike MPAndroidChart, where it refits
        // the y axis to the visible entries on each redraw.
        mAutoScaleMinMax = enabled;
    }

    /** Limits zooming: at most maxXRange and at least minXRange (0 for no limit) of x stay visible. */
    public void setVisibleXRange(float minXRange, float maxXRange) {
        mMinVisibleX = minXRange;
        mMaxVisibleX = maxXRange;
        limitViewport();
    }

    /** Bounds are computed again from the current entries. */
    public void notifyDataSetChanged() {
        if (mData != null) mData.calcMinMax();
        limitViewport();
    }

    /** Removes the data, so the no-data text shows. */
    public void clear() {
        mData = null;
        mHighlight = null;
        invalidate();
    }

    /** Multiplies the zoom, keeping the value under pixel (x, y) where it is. */
    public void zoom(float scaleX, float scaleY, float x, float y) {
        RectF c = content();
        float fx = c.width() > 0 ? (x - c.left) / c.width() : 0f;
        float fy = c.height() > 0 ? (c.bottom - y) / c.height() : 0f;
        float valueX = mOffsetX + fx / mScaleX, valueY = mOffsetY + fy / mScaleY;
        mScaleX *= scaleX;
        mScaleY *= scaleY;
        limitViewport();
        mOffsetX = valueX - fx / mScaleX;
        mOffsetY = valueY - fy / mScaleY;
        limitViewport();
        invalidate();
    }

    /** Zooms all the way out. */
    public void fitScreen() {
        mScaleX = mScaleY = 1f;
        mOffsetX = mOffsetY = 0f;
        limitViewport();
        invalidate();
    }

    /** The current x zoom (1 = whole range), not the view's transform. */
    @Override
    public float getScaleX() {
        return mScaleX;
    }

    @Override
    public float getScaleY() {
        return mScaleY;
    }

    /** A tap selects the entry nearest in x among the sets that allow highlighting. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mData == null) return super.onTouchEvent(event);
        // Only a lift is handled, so there is no drag or pinch zoom as in MPAndroidChart, and a
        // lift after a move still selects; tapping the selected entry again selects it again
        // rather than clearing it as it does there.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float x = valueAt(event.getX());
            Entry best = null;
            for (LineDataSet set : mData.getDataSets()) {
                if (set.isHighlightEnabled()) best = nearest(set.getValues(), x, best);
            }
            select(best);
        }
        return true;
    }

    private Entry nearest(List<Entry> values, float x, Entry best) {
        for (Entry e : values) {
            if (best == null || Math.abs(e.getX() - x) < Math.abs(best.getX() - x)) best = e;
        }
        return best;
    }

    private void select(Entry e) {
        mHighlight = e == null ? null : new Highlight(e.getX());
        if (mSelectionListener != null) {
            if (e == null) mSelectionListener.onNothingSelected();
            else mSelectionListener.onValueSelected(e, mHighlight);
        }
        invalidate();
    }

    private void limitViewport() {
        float range = xRange();
        float minScale = Math.max(1f, range / mMaxVisibleX);
        mScaleX = Math.min(Math.max(mScaleX, minScale), range / mMinVisibleX);
        mScaleY = Math.max(mScaleY, 1f);
        mOffsetX = Math.min(Math.max(mOffsetX, 0f), 1f - 1f / mScaleX);
        mOffsetY = Math.min(Math.max(mOffsetY, 0f), 1f - 1f / mScaleY);
    }

    private float xRange() {
        if (mData == null || mData.getEntryCount() == 0) return 1f;
        float range = mData.getXMax() - mData.getXMin();
        return range > 0 ? range : 1f;
    }

    private RectF content() {
        float row = mTextPaint.getTextSize() * 1.5f;
        float top = getPaddingTop(), bottom = getHeight() - getPaddingBottom();
        if (mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) bottom -= row;
        else top += row;
        mContent.set(getPaddingLeft(), top, getWidth() - getPaddingRight(), bottom);
        return mContent;
    }

    private float valueAt(float pixelX) {
        RectF c = content();
        float f = c.width() > 0 ? (pixelX - c.left) / (c.width() * mScaleX) : 0f;
        return mData.getXMin() + (f + mOffsetX) * xRange();
    }

    private float pixelX(float x) {
        return mContent.left + ((x - mData.getXMin()) / xRange() - mOffsetX) * mScaleX * mContent.width();
    }

    private float pixelY(float y, float[] bounds) {
        return mContent.bottom - ((y - bounds[0]) / (bounds[1] - bounds[0]) - mOffsetY) * mScaleY * mContent.height();
    }

    /** Fixed axis bounds win over those of the entries of the sets on that axis. */
    private float[] yBounds(YAxis axis) {
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (LineDataSet set : mData.getDataSets()) {
            if (set.getAxisDependency() != axis.getAxisDependency()) continue;
            for (Entry e : set.getValues()) {
                min = Math.min(min, e.getY());
                max = Math.max(max, e.getY());
            }
        }
        if (!Float.isNaN(axis.getAxisMinimum())) min = axis.getAxisMinimum();
        if (!Float.isNaN(axis.getAxisMaximum())) max = axis.getAxisMaximum();
        // Without fixed bounds the extremes of the entries are used as they are, where
        // MPAndroidChart adds ten percent of the range above and below by default.
        if (min == max) max += 1f;
        return new float[]{min, max};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mData == null || mData.getEntryCount() == 0) {
            canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mInfoPaint);
            return;
        }
        // Legend and description are never drawn by this stub, unlike MPAndroidChart, which draws
        // both by default.
        RectF c = content();
        float[] left = yBounds(mAxisLeft), right = yBounds(mAxisRight);
        drawYAxis(canvas, mAxisLeft, left);
        drawYAxis(canvas, mAxisRight, right);
        drawXAxis(canvas);

        canvas.save();
        canvas.clipRect(c);
        for (LineDataSet set : mData.getDataSets()) {
            drawDataSet(canvas, set, set.getAxisDependency() == YAxis.AxisDependency.LEFT ? left : right);
        }
        // Only a vertical line in one fixed colour is drawn, where MPAndroidChart uses the set's
        // highlight colour and by default adds a horizontal line too.
        if (mHighlight != null) {
            float x = pixelX(mHighlight.getX());
            stroke(HIGHLIGHT_COLOR, 1f);
            canvas.drawLine(x, c.top, x, c.bottom, mPaint);
        }
        canvas.restore();
    }

    private void stroke(int color, float widthDp) {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(color);
        mPaint.setStrokeWidth(toPixels(TypedValue.COMPLEX_UNIT_DIP, widthDp));
    }

    /** Grid lines and labels at LABEL_COUNT even steps of the visible y range. */
    private void drawYAxis(Canvas canvas, YAxis axis, float[] bounds) {
        if (!axis.isEnabled()) return;
        boolean isLeft = axis.getAxisDependency() == YAxis.AxisDependency.LEFT;
        float x = isLeft ? mContent.left : mContent.right;
        float from = bounds[0] + mOffsetY * (bounds[1] - bounds[0]);
        float to = from + (bounds[1] - bounds[0]) / mScaleY;
        mTextPaint.setColor(axis.getTextColor());
        mTextPaint.setTextAlign(isLeft ? Paint.Align.LEFT : Paint.Align.RIGHT);
        for (int i = 0; i < LABEL_COUNT; i++) {
            float value = from + (to - from) * i / (LABEL_COUNT - 1);
            float y = pixelY(value, bounds);
            if (axis.isDrawGridLinesEnabled()) {
                stroke(axis.getGridColor(), 0.5f);
                canvas.drawLine(mContent.left, y, mContent.right, y, mPaint);
            }
            canvas.drawText(mFormat.format(value), x, i == LABEL_COUNT - 1 ? y + mTextPaint.getTextSize() : y - 4f, mTextPaint);
        }
        if (axis.isDrawAxisLineEnabled()) {
            stroke(axis.getGridColor(), 1f);
            canvas.drawLine(x, mContent.top, x, mContent.bottom, mPaint);
        }
    }

    private void drawXAxis(Canvas canvas) {
        boolean bottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float from = valueAt(mContent.left), to = valueAt(mContent.right);
        float lineY = bottom ? mContent.bottom : mContent.top;
        float textY = bottom ? lineY + mTextPaint.getTextSize() * 1.2f : lineY - mTextPaint.getTextSize() * 0.4f;
        mTextPaint.setColor(mXAxis.getTextColor());
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < LABEL_COUNT; i++) {
            float value = from + (to - from) * i / (LABEL_COUNT - 1);
            float x = pixelX(value);
            if (mXAxis.isDrawGridLinesEnabled()) {
                stroke(mXAxis.getGridColor(), 0.5f);
                canvas.drawLine(x, mContent.top, x, mContent.bottom, mPaint);
            }
            canvas.drawText(mFormat.format(value), x, textY, mTextPaint);
        }
        if (mXAxis.isDrawAxisLineEnabled()) {
            stroke(mXAxis.getGridColor(), 1f);
            canvas.drawLine(mContent.left, lineY, mContent.right, lineY, mPaint);
        }
    }

    private void drawDataSet(Canvas canvas, LineDataSet set, float[] bounds) {
        List<Entry> values = set.getValues();
        if (values.isEmpty()) return;
        mPath.reset();
        float lastX = 0f, lastY = 0f;
        for (int i = 0; i < values.size(); i++) {
            float x = pixelX(values.get(i).getX()), y = pixelY(values.get(i).getY(), bounds);
            if (i == 0) {
                mPath.moveTo(x, y);
            } else if (set.getMode() == LineDataSet.Mode.HORIZONTAL_BEZIER) {
                float mid = (lastX + x) / 2f;
                mPath.cubicTo(mid, lastY, mid, y, x, y);
            } else {
                mPath.lineTo(x, y);
            }
            lastX = x;
            lastY = y;
        }
        if (set.isDrawFilledEnabled()) {
            // The fill closes the line down to the plot's bottom edge.
            Path fill = new Path(mPath);
            fill.lineTo(lastX, mContent.bottom);
            fill.lineTo(pixelX(values.get(0).getX()), mContent.bottom);
            fill.close();
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(set.getFillColor());
            mPaint.setAlpha(set.getFillAlpha());
            canvas.drawPath(fill, mPaint);
        }
        stroke(set.getColor(), set.getLineWidth());
        canvas.drawPath(mPath, mPaint);

        if (set.isDrawCirclesEnabled()) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(set.getCircleColor());
            // The radius is fixed at 3dp with no hole, where MPAndroidChart takes each set's
            // circle radius and by default draws a hole.
            float radius = toPixels(TypedValue.COMPLEX_UNIT_DIP, 3f);
            for (Entry e : values) canvas.drawCircle(pixelX(e.getX()), pixelY(e.getY(), bounds), radius, mPaint);
        }
    }
}
