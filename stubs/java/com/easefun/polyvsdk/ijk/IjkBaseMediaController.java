/*
 * Stand-in for the Polyv player SDK, which no registry serves: the base of a control bar that
 * IjkVideoView.setMediaController takes. A tap on the video shows or hides it.
 */
package com.easefun.polyvsdk.ijk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class IjkBaseMediaController extends FrameLayout {

    public IjkBaseMediaController(Context context) {
        super(context);
    }

    public IjkBaseMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void show();

    public abstract void hide();

    public abstract boolean isShowing();
}
