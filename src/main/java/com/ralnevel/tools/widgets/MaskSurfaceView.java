/*
 * Shows the camera preview with a white outline drawn over it. The surface callbacks tie the
 * camera to the surface's life. CameraHelper opens onto the surface when it is created, saving
 * pictures to the app's files dir, and releases the camera when it is destroyed. setMaskSize sets
 * the outline's proportions, and nothing is drawn until both sizes are positive.
 */
package com.ralnevel.tools.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The camera preview of CameraHelper, with a centred frame of the mask's proportions drawn over it.
 */
public class MaskSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    private final Paint paint = new Paint();
    private int maskWidth;
    private int maskHeight;

    public MaskSurfaceView(Context context) {
        this(context, null);
    }

    public MaskSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        // A SurfaceView skips onDraw by default, so without this call the frame would never be
        // drawn.
        setWillNotDraw(false);
        getHolder().addCallback(this);
    }

    public void setMaskSize(int width, int height) {
        maskWidth = width;
        maskHeight = height;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Zero or negative sizes, which is the state before setMaskSize is called, draw nothing
        // and avoid dividing by zero.
        if (maskWidth <= 0 || maskHeight <= 0) {
            return;
        }
        // Fits the mask into the view, then shrinks it to 80%. A 1080×1920 view with a 400×300
        // mask gives min(2.7, 6.4) × 0.8 = 2.16, which is an 864×648 frame.
        float scale = 0.8f * Math.min((float) getWidth() / maskWidth, (float) getHeight() / maskHeight);
        float halfWidth = maskWidth * scale / 2;
        float halfHeight = maskHeight * scale / 2;
        canvas.drawRect(getWidth() / 2f - halfWidth, getHeight() / 2f - halfHeight,
                getWidth() / 2f + halfWidth, getHeight() / 2f + halfHeight, paint);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        CameraHelper.getInstance().open(holder, getContext().getFilesDir());
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        CameraHelper.getInstance().release();
    }
}
