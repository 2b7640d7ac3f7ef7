package com.valrorio.apinstallersapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import gesture.GestureHandler;

import java.text.DecimalFormat;

import app.fensavan.FloorPlan;
import app.fensavan.FloorPlanFragment;
import app.fensavan.FloorPlanScaleListener;

public class FloorPlanView extends View {
    public final String TAG = "FloorPlanView";

    // panel that shows the floor key and the position at the screen center
    public FloorPlanFragment InfoPanel;

    public Bitmap bitmap = null;
    public FloorPlan floor = null;
    public String floorKey = "";

    public int bitmapWidth;
    public int bitmapHeight;

    // touch state kept for the touch handler
    public float touchStartX;
    public float touchStartY;
    public float lastTouchX;
    public float lastTouchY;
    public long touchStartTime;

    //these are used to cache Paints for onDraw Canvas
    public final Rect bitmapRect = new Rect(0, 0, 1, 1);  //this is only a placeholder
    public final Paint labelPaint = new Paint();
    public final Paint markerPaint = new Paint();
    public final Paint gridPaint = new Paint();

    //pixelScale converts floor plan units into screen pixels
    public float pixelScale = 0.2f;

    private final DecimalFormat df1 = new DecimalFormat("#.#");

    // constructs the view from the layout
    public FloorPlanView(Context context, AttributeSet attrs) {
        super(context, attrs);

        floor = null;

        // Runs at inflation time, so apRecords must already hold an entry at selectedListPosition when
        // the layout is built.
        posX = MainActivity.apRecords.get(MainActivity.selectedListPosition).touchPointX;
        posY = MainActivity.apRecords.get(MainActivity.selectedListPosition).touchPointY;

        //enable the views drawing cache:
        this.setDrawingCacheEnabled(true);
    }

    //pan and zoom state, also updated by the touch and scale handlers
    public float pendingDx = 0;
    public float pendingDy = 0;
    public float panX = 0;
    public float panY = 0;
    public float viewWidth = 0;
    public float viewHeight = 0;
    public float zoom = 1.f;
    public float posX = 0;
    public float posY = 0;
    public String error1 = "";
    public String error2 = "";

    // applies the pending pan and ensures panX/Y is within constraints
    public final void clampPan() {  //clamp panX/Y to keep something in view
        // Limits are reapplied only when a move is pending, so a zoom change alone leaves panX and
        // panY as they were.
        if (pendingDx == 0 && pendingDy == 0) return;

        panX += pendingDx;
        pendingDx = 0;
        // Keeps at least 50 units of bitmap at the left. For example, bitmapWidth 800 holds panX
        // at -750 or above.
        if (panX + bitmapWidth*1 < 50) panX = - bitmapWidth + 50;
        // The right limit is in zoomed units: viewWidth 1080 at zoom 2 caps panX at 490.
        if (viewWidth / zoom - panX < 50) panX = viewWidth / zoom - 50;

        panY += pendingDy;
        pendingDy = 0;
        // The vertical limits keep 100 units at the top and 50 at the bottom.
        if (panY + bitmapHeight < 100) panY = - bitmapHeight + 100;
        if (viewHeight / zoom - panY < 50) panY = viewHeight / zoom - 50;
    }

    // draws the floor plan bitmap, the selected AP marker and the position at the screen center
    @Override
    public final void onDraw(Canvas canvas)  {
        final Rect bitmapRect = this.bitmapRect;
        final Paint markerPaint = this.markerPaint;

        super.onDraw(canvas);

        //if there is no floorplan, clear the view and return
        if (MainActivity.currentFloor == null) {
            canvas.save();
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);  //clear to transparent
            canvas.restore();
            return;
        }

        try {
            floor = MainActivity.currentFloor; //update the cached floorplan object
            bitmap = floor.floorImage;  //update the bitmap cache
            // For example, campus 1, building 2, floor 3 gives "1_2_3".
            floorKey = MainActivity.currentFloor.campusName + "_" + MainActivity.currentFloor.buildingName + "_" + MainActivity.currentFloor.floorId;  //convenient summary of this floorplan

            viewWidth = getWidth();
            viewHeight = getHeight();

            canvas.save();
            canvas.scale(zoom, zoom);

            // Must follow the viewWidth/viewHeight update. bitmapWidth and bitmapHeight here still
            // come from the previous frame, since they are recomputed further down.
            clampPan(); //keep Pan in bounds, i.e. keep the image in view

            canvas.translate(panX, panY);

            final Paint labelPaint = this.labelPaint;
            labelPaint.setColor(Color.BLUE);
            labelPaint.setStyle(Paint.Style.FILL);
            labelPaint.setStrokeWidth(4);
            labelPaint.setTextSize(20);

            //markerPaint is used for User selected touch point on the annotated floor plan
            markerPaint.setColor(Color.RED);
            markerPaint.setStyle(Paint.Style.FILL);
            markerPaint.setStrokeWidth(8);
            markerPaint.setTextSize(48);

            final Paint gridPaint = this.gridPaint;
            gridPaint.setColor(Color.RED);
            gridPaint.setStyle(Paint.Style.FILL);
            gridPaint.setStrokeWidth(2);
            gridPaint.setTextSize(48);


            float scale;
            int screenWidth;
            int screenHeight;
            int width;
            int height;

            screenWidth = canvas.getWidth();
            screenHeight = canvas.getHeight();

            width = bitmap.getWidth();
            height = bitmap.getHeight();

            // Fit by the tighter axis: a 2000x1000 bitmap on a 1000x800 canvas gives 0.5 from the
            // width, while the height alone would allow 0.8.
            scale = screenWidth / (float) width;  //we want the largest scale that fits both wdith/height to fit the image in the screen
            if (scale > screenHeight / (float) height) //height more constrained than width
                scale = screenHeight / (float) height;

            bitmapWidth = (int) (scale * bitmap.getWidth());
            bitmapHeight = (int) (scale * bitmap.getHeight());

            bitmapRect.set(0, 0, bitmapWidth, bitmapHeight);
            canvas.drawBitmap(bitmap, null, bitmapRect, null);


            //border around the bitmap
            canvas.drawLine(0,   0 , 0 ,   bitmapHeight, gridPaint);
            canvas.drawLine(0,   0 , bitmapWidth,   0, gridPaint);
            canvas.drawLine(bitmapWidth, 0 , bitmapWidth, bitmapHeight, gridPaint);
            canvas.drawLine(0, bitmapHeight , bitmapWidth, bitmapHeight, gridPaint);


            // Floor units to bitmap pixels, taken from the height only: bitmapHeight 500 with
            // floor.floorHeight 100 gives 5.
            float c = (float) (bitmapHeight / floor.floorHeight);
            pixelScale = c;

            // A zero touchPointX is treated as no point chosen, so no marker is drawn.
            if (MainActivity.apRecords.get(MainActivity.selectedListPosition).touchPointX != 0 && MainActivity.apRecords.get(MainActivity.selectedListPosition).touchPointX != 0) {
                canvas.drawRect( //draws user selected ap touch point as dot
                        MainActivity.apRecords.get(MainActivity.selectedListPosition).touchPointX * c - 8,
                        MainActivity.apRecords.get(MainActivity.selectedListPosition).touchPointY * c - 8,
                        MainActivity.apRecords.get(MainActivity.selectedListPosition).touchPointX * c + 8,
                        MainActivity.apRecords.get(MainActivity.selectedListPosition).touchPointY * c + 8,
                        markerPaint);
            }

            // Since pixelScale equals c, these give the displayed bitmap size in floor units.
            String xdimen = String.format("%.1f", bitmap.getWidth() * scale / pixelScale);
            String ydimen = String.format("%.1f", bitmap.getHeight() * scale / pixelScale);
            //convert center of screen to x/y grid
            float cursorX = (float) (viewWidth/zoom/2 - panX)/ pixelScale;
            float cursorY = (float) (viewHeight/zoom/2 - panY)/ pixelScale;
            posX = cursorX;
            posY = cursorY;
            String tempstring = "x = " + String.format("%.1f",cursorX)
                    + "  y = " + String.format("%.1f",cursorY)
                    + "  (dims " + xdimen + "x" + ydimen + " )" ;
            canvas.drawText(tempstring, 40,40,markerPaint);
            // InfoPanel must be set before the first draw with a floor plan. Otherwise the failure
            // lands in the catch below and shows as ERROR-D.
            InfoPanel.textView.setText(floorKey + "\n" + "x = " + String.format("%.1f",cursorX)
                    + "  y =  " + String.format("%.1f",cursorY)
                    + " (dims " + xdimen + "x" + ydimen + " )"
            );


            InfoPanel.offsetX = cursorX;
            InfoPanel.offsetY = cursorY;

            canvas.drawText(floorKey,40,bitmapHeight-10,markerPaint);



        }
        catch (Exception ex) {
            // The message stays in error2 and is drawn on every later frame until error2 is
            // reassigned.
            Log.e(TAG, "Exception in onDraw " + ex);
            error2 = ex.toString();
        }

        // Drawn after the catch, so the error text appears even when drawing stopped part way. Its
        // position uses the last bitmapHeight computed.
        if (error1 != "") canvas.drawText("ERROR-T " + error1, 40, bitmapHeight-50, markerPaint);
        if (error2 != "") canvas.drawText("ERROR-D " + error2, 40, bitmapHeight-90, markerPaint);

        canvas.restore();
    }

    //--------------------------------------------------------------------------------------------------
    @Override
    public final boolean onTouchEvent(MotionEvent evt) {
        // The scale detector sees each event before the drag handler. Returning true keeps the
        // rest of the gesture coming to this view.
        scaleDetector.onTouchEvent(evt);
        touchHandler.onTouch(this, evt);
        return true;
    }

    // handles touch/drag events on this view
    public final GestureHandler touchHandler = new GestureHandler(1, this);

    // handles pinch/zoom events on this view
    public final ScaleGestureDetector scaleDetector = new ScaleGestureDetector(getContext(), new FloorPlanScaleListener(this));

}
