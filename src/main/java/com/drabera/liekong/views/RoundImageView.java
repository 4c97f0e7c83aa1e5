/*
 * Draws the image normally into an offscreen layer. It then paints an inverted circle path with
 * DST_OUT, so everything outside the inscribed circle becomes transparent before the layer is
 * composited back.
 */
package com.drabera.liekong.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片：按正常方式绘制图片后，把内切圆以外的部分擦掉（抗锯齿）
 */
public class RoundImageView extends ImageView {

    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path maskPath = new Path();
    private final RectF bounds = new RectF();

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // DST_OUT erases the destination pixels wherever the path is drawn, whatever the paint
        // colour.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        if (w == 0 || h == 0 || getDrawable() == null) {
            // With no size or no drawable there is nothing to clip, so the view draws normally.
            super.onDraw(canvas);
            return;
        }
        bounds.set(0, 0, w, h);
        // The layer limits the erasing to this image's pixels; without it, whatever was drawn
        // beneath the view would be erased too.
        int count = canvas.saveLayer(bounds, null);
        super.onDraw(canvas);
        maskPath.reset();
        maskPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
        // The inverse fill covers everything outside the circle, so that is the area erased.
        maskPath.setFillType(Path.FillType.INVERSE_WINDING);
        canvas.drawPath(maskPath, maskPaint);
        canvas.restoreToCount(count);
    }
}
