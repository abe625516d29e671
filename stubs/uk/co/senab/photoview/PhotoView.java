// Stand-in for PhotoView: an ImageView whose touches go to its PhotoViewAttacher, with a touchEvent
// hook that subclasses override to see every touch.
package uk.co.senab.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    /**
     * Stays null until a PhotoViewAttacher is built on this view, whereas the library's PhotoView
     * builds its own attacher in its constructors.
     */
    PhotoViewAttacher mAttacher;

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public PhotoView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mAttacher != null) {
            return mAttacher.onTouch(event);
        }
        return super.onTouchEvent(event);
    }

    /**
     * Called by the attacher for every touch. bBlockParentIntercept is true while the gesture is a
     * one-finger drawing touch, false once it has become a pinch or a pan.
     */
    public void touchEvent(boolean bBlockParentIntercept, MotionEvent event) {
    }
}
