/*
 * Draws only a red crosshair, setting up its single Paint on every draw with the 6-pixel stroke
 * width fixed in the constructor.
 */
package com.valrorio.apinstallersapp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class FloorPlanOverlayView extends View {
    public final float strokeWidth;
    public final Paint paint = new Paint();

    public FloorPlanOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokeWidth = 6f;
    }

    // draws a red crosshair at the center of the view
    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);

        // Both arms measure 20% of the canvas width, the vertical one too, so they match: on a
        // 1000 by 600 canvas each is 200 pixels long, centred at (500, 300).
        canvas.drawLine(canvas.getWidth()*.4f, canvas.getHeight()*.5f, canvas.getWidth()*.6f, canvas.getHeight()*.5f, paint);
        canvas.drawLine(canvas.getWidth()*.5f, canvas.getHeight()*.5f-canvas.getWidth()*.1f, canvas.getWidth()*.5f, canvas.getHeight()*.5f+canvas.getWidth()*.1f, paint);
    }

}
