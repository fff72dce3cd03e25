/*
 * Clips the ImageView's normal drawing to a path that is rebuilt on every draw: either a circle
 * centred in the view or a rounded rectangle whose corner radius is converted from dp. The setters
 * store the shape settings and invalidate, so the next onDraw uses them.
 */
package com.evnodor.kaikeba.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView drawn as a circle (type 0, the default) or a rectangle with round corners (type 1).
 */
public class RoundImageView extends ImageView {
    public static final int TYPE_CIRCLE = 0;
    public static final int TYPE_ROUND = 1;

    private int type = TYPE_CIRCLE;
    /** Corner radius in dp. */
    private int borderRadius = 10;
    /**
     * Reused across draws so that onDraw allocates nothing.
     */
    private final Path path = new Path();
    private final RectF rect = new RectF();

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setType(int type) {
        this.type = type;
        invalidate();
    }

    public void setBorderRadius(int borderRadius) {
        this.borderRadius = borderRadius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        path.reset();
        // Any type value other than TYPE_ROUND draws the circle.
        if (type == TYPE_ROUND) {
            // Converts the radius from dp to pixels; for example, the default 10 dp at density 3
            // gives a 30 px radius.
            float radius = borderRadius * getResources().getDisplayMetrics().density;
            rect.set(0, 0, getWidth(), getHeight());
            path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        } else {
            // The diameter is the shorter side, so a 200×100 view shows a centred 100 px circle
            // with both ends cut off.
            path.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        }
        // save and restore keep the clip to this draw only.
        canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restore();
    }
}
