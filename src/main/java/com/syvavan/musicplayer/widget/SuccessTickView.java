/*
 * Draws a green-style success tick from two rounded rectangles. The constructors convert dp sizes
 * to pixels through dp(), then initPaint sets the paint colour from a resource and the bar
 * lengths. On each draw, the canvas is rotated about the view's centre and one short bar and one
 * long bar are placed from the view's width and height, so the two bars meet at a corner.
 */
package com.syvavan.musicplayer.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.syvavan.musicplayer.R;

@SuppressWarnings("unused")
public class SuccessTickView extends View {
    private float cornerRadius;

    private float strokeThickness;

    private float shortStrokeLen;

    private float longStrokeLen;

    private float shortLength;

    private float longLength;

    private boolean flipped;

    private Paint paint;

    /**
     * -1 marks density as not yet read; dp() fills it from the display metrics on its first call
     * and reuses it after that.
     */
    private float density = -1;


    public SuccessTickView(Context context) {
        super(context);

        //deafult values
        cornerRadius = dp(1.2f);

        strokeThickness = dp(3.0f);

        shortStrokeLen = dp(15.0f);

        longStrokeLen = dp(25.0f);

        dp(3.3f);

        dp(6.7f);

        initPaint();
    }

    public SuccessTickView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        //deafult values
        cornerRadius = dp(1.2f);

        strokeThickness = dp(3.0f);

        shortStrokeLen = dp(15.0f);

        longStrokeLen = dp(25.0f);

        dp(3.3f);

        dp(6.7f);

        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor((getResources().getColor(R.color.success_stroke_color)));

        // The drawn lengths start equal to the full stroke lengths, and flipped false sends draw
        // down its second branch.
        shortLength = shortStrokeLen;
        longLength = longStrokeLen;
        flipped = false;
    }

    @Override
    public void draw(Canvas canvas) {

        super.draw(canvas);
        final int width = getWidth();
        final int height = getHeight();
        // Turns the canvas 45 degrees about the view's middle, so two axis-aligned bars draw as a
        // tick.
        canvas.rotate(45, width / 2, height / 2);
        // For a 100x100 view, startX is 83 and startY is 71, truncated from 83.3 and 71.4.
        final int startX = ((int) (width / 1.2));
        final int startY = ((int) (height / 1.4));
        RectF rect = new RectF();
        // draw short rect
        if (flipped) {
            rect.left = 0;
            rect.right = rect.left + shortLength;
            rect.top = (startY + longStrokeLen) / 2;
            rect.bottom = rect.top + strokeThickness;
        } else {
            // At density 1 (short 15.5, long 25.5, thickness 3.5), right is 49.25 + 2.5 = 51.75,
            // left is 36.25, and top is 48.25.
            rect.right = ((startX + shortStrokeLen) / 2 + strokeThickness - 1);
            rect.left = rect.right - shortLength;
            rect.top = (startY + longStrokeLen) / 2;
            rect.bottom = rect.top + strokeThickness;
        }
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);

        RectF rect2 = new RectF();
        // With the same numbers, bottom is 50.75, left is 49.25 and top is 25.25, so the short
        // bar's right end overlaps the long bar's base and forms the tick's corner.
        rect2.bottom = (startY + longStrokeLen) / 2 + strokeThickness - 1;
        rect2.left = (startX + shortStrokeLen) / 2;
        rect2.right = rect2.left + strokeThickness;
        rect2.top = rect2.bottom - longLength;
        canvas.drawRoundRect(rect2, cornerRadius, cornerRadius, paint);
    }

    public float dp(float dp) {
        if (density == -1) {
            density = getResources().getDisplayMetrics().density;
        }
        // Adds 0.5 after scaling, so dp(15) at density 2 returns 30.5, not 30.
        return dp * density + 0.5f;
    }
}
