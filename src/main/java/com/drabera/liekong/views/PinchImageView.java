/*
 * Shows a drawable through a single Matrix that gestures edit in place. fit rebuilds that matrix
 * whenever the drawable or view size changes and records fitScale. zoom reads the current scale
 * relative to fitScale, so 1 means fully fitted. Pinch, double-tap and drag each post a change to
 * the matrix and then call apply, which pulls the image back against the view edges before
 * setImageMatrix. onTouchEvent feeds the scale detector first, and the gesture detector only while
 * no pinch is in progress.
 */
package com.drabera.liekong.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放、拖动的图片（用 Matrix 绘制）。初始居中完整显示；单击仍触发 OnClickListener，双击在放大/还原间切换
 */
public class PinchImageView extends ImageView {

    /**
     * The highest zoom, relative to the fitted size.
     */
    private static final float MAX_SCALE = 4f;

    private final Matrix matrix = new Matrix();
    private final RectF rect = new RectF();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    /** 完整显示时的缩放倍数；当前倍数相对它计算 */
    private float fitScale = 1f;

    public PinchImageView(Context context) {
        this(context, null);
    }

    public PinchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the new zoom to the range 1 to MAX_SCALE and posts only the ratio that is
                // needed. For example, at zoom 3.5 with a gesture factor of 1.5 the target is 4,
                // so the applied factor is 4/3.5 ≈ 1.14.
                float target = Math.max(1f, Math.min(MAX_SCALE, zoom() * detector.getScaleFactor()));
                float factor = target / zoom();
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                apply();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true here is what lets the detector go on to report the later scroll
                // and tap events.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Pinching never goes below zoom 1, so the else branch starts from 1, and doubling
                // reaches 2, within MAX_SCALE.
                if (zoom() > 1f) {
                    fit();
                } else {
                    matrix.postScale(2f, 2f, e.getX(), e.getY());
                    apply();
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // dx and dy are the distance scrolled since the previous event. The image moves
                // the opposite way so that it follows the finger.
                matrix.postTranslate(-dx, -dy);
                apply();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 放大时自己处理拖动，不让外层 ViewPager 翻页
        if (getParent() != null) {
            // Interception is blocked while zoomed in or while more than one finger is down. That
            // way a pinch starting at zoom 1 is not taken as a page swipe.
            getParent().requestDisallowInterceptTouchEvent(zoom() > 1f || event.getPointerCount() > 1);
        }
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        // Always consuming the event keeps the rest of the gesture coming to this view.
        return true;
    }

    /** 当前倍数 / 完整显示的倍数 */
    private float zoom() {
        float[] v = new float[9];
        matrix.getValues(v);
        // Reading only MSCALE_X is enough because this matrix only ever gets uniform scales and
        // translations.
        return v[Matrix.MSCALE_X] / fitScale;
    }

    /** 图片缩放到完整显示并居中 */
    private void fit() {
        if (matrix == null) {
            return; // 父类构造时（android:src）尚未初始化
        }
        Drawable d = getDrawable();
        int w = getWidth(), h = getHeight();
        matrix.reset();
        // Without a view size or a drawable of known size, the matrix stays identity and fitScale
        // stays 1.
        if (d == null || w == 0 || h == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            fitScale = 1f;
        } else {
            // The smaller ratio makes the whole image fit. For example, a 1000×500 image in a
            // 500×500 view gets fitScale 0.5, becomes 500×250, and is moved 125 px down to centre
            // it.
            fitScale = Math.min((float) w / d.getIntrinsicWidth(), (float) h / d.getIntrinsicHeight());
            matrix.postScale(fitScale, fitScale);
            matrix.postTranslate((w - d.getIntrinsicWidth() * fitScale) / 2, (h - d.getIntrinsicHeight() * fitScale) / 2);
        }
        setImageMatrix(matrix);
    }

    /** 限制平移：图片比视图小的方向居中，大的方向不留空白；然后生效 */
    private void apply() {
        Drawable d = getDrawable();
        if (d != null) {
            rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            matrix.mapRect(rect);
            matrix.postTranslate(offset(rect.left, rect.right, getWidth()), offset(rect.top, rect.bottom, getHeight()));
        }
        setImageMatrix(matrix);
    }

    /**
     * Returns the shift for one axis. In a 500 px view, a 300 px image spanning 50..350 shifts by
     * 100 so it is centred. A 800 px image spanning 20..820 shifts by -20 so no gap is left at the
     * start.
     */
    private static float offset(float start, float end, int size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }
}
