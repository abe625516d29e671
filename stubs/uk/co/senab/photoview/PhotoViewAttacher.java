// Stand-in for PhotoView's PhotoViewAttacher: pinch zoom and one-finger pan of an ImageView, kept
// as a scale-and-translate matrix in view coordinates and reported to listeners after each change.
package uk.co.senab.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

public class PhotoViewAttacher {
    public interface OnMatrixChangedListener {
        void onMatrixChanged(RectF rect);
    }

    public interface OnScaleChangeListener {
        void onScaleChange(float scaleFactor, float focusX, float focusY);

        /**
         * This Matrix form is extra in this stub; PhotoView's listener has only the
         * factor-and-focus call.
         */
        void onScaleChange(Matrix matrix);
    }

    private static final int NONE = 0;
    private static final int DRAW = 1;
    private static final int PINCH = 2;
    private static final int PAN = 3;
    private static final int DONE = 4;

    private final ImageView mView;
    private final Matrix mMatrix = new Matrix();
    private final float[] mValues = new float[9];
    private final int mTouchSlop;
    private OnMatrixChangedListener mMatrixListener;
    private OnScaleChangeListener mScaleListener;
    private float mMinScale = 1.0f;
    private float mMaxScale = 3.0f;
    private boolean mDragable = true;
    private int mMode = NONE;
    private float mDownX, mDownY, mLastX, mLastY, mLastSpan;

    public PhotoViewAttacher(ImageView imageView) {
        mView = imageView;
        mTouchSlop = ViewConfiguration.get(imageView.getContext()).getScaledTouchSlop();
        if (imageView instanceof PhotoView) {
            ((PhotoView) imageView).mAttacher = this;
        } else {
            imageView.setOnTouchListener((v, event) -> onTouch(event));
        }
    }

    public void setOnMatrixChangeListener(OnMatrixChangedListener listener) {
        mMatrixListener = listener;
    }

    public void setOnScaleChangeListener(OnScaleChangeListener listener) {
        mScaleListener = listener;
    }

    public void setMinimumScale(float minimumScale) {
        // Neither this setter nor setMaximumScale checks the order of the scales, whereas
        // PhotoView's attacher throws IllegalArgumentException unless minimum < medium < maximum.
        mMinScale = minimumScale;
    }

    public void setMaximumScale(float maximumScale) {
        mMaxScale = maximumScale;
    }

    public void setDragable(boolean dragable) {
        mDragable = dragable;
    }

    /** Zooms to the given scale about the view's centre; animate is ignored, the change is immediate. */
    public void setScale(float scale, boolean animate) {
        float target = Math.max(mMinScale, Math.min(mMaxScale, scale));
        float factor = target / getScale();
        float cx = mView.getWidth() / 2f;
        float cy = mView.getHeight() / 2f;
        mMatrix.setScale(target, target, cx, cy);
        keepInside();
        report(factor, cx, cy);
    }

    boolean onTouch(MotionEvent event) {
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mMode = DRAW;
                mDownX = mLastX = event.getX();
                mDownY = mLastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                mMode = PINCH;
                mLastSpan = span(event, -1);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mMode == PINCH && event.getPointerCount() >= 2) {
                    float span = span(event, -1);
                    if (mLastSpan > 0 && span > 0) {
                        zoom(span / mLastSpan, focus(event, -1, true), focus(event, -1, false));
                    }
                    mLastSpan = span;
                } else {
                    float x = event.getX();
                    float y = event.getY();
                    if (mMode == DRAW && mDragable && getScale() > 1.0f
                            && (Math.abs(x - mDownX) > mTouchSlop || Math.abs(y - mDownY) > mTouchSlop)) {
                        mMode = PAN;
                    }
                    if (mMode == PAN) {
                        mMatrix.postTranslate(x - mLastX, y - mLastY);
                        keepInside();
                        report(1.0f, 0, 0);
                    }
                    mLastX = x;
                    mLastY = y;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                int up = event.getActionIndex();
                if (event.getPointerCount() > 2) {
                    mLastSpan = span(event, up);
                } else if (mMode == PINCH) {
                    int rest = up == 0 ? 1 : 0;
                    mLastX = event.getX(rest);
                    mLastY = event.getY(rest);
                    mMode = mDragable ? PAN : DONE;
                }
                break;
            default:
                break;
        }

        boolean drawing = mMode == DRAW && action != MotionEvent.ACTION_CANCEL;
        if (mView instanceof PhotoView) {
            ((PhotoView) mView).touchEvent(drawing, event);
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mMode = NONE;
        }
        return true;
    }

    private float getScale() {
        mMatrix.getValues(mValues);
        return mValues[Matrix.MSCALE_X];
    }

    private void zoom(float factor, float focusX, float focusY) {
        float scale = getScale();
        float target = Math.max(mMinScale, Math.min(mMaxScale, scale * factor));
        if (target == scale) {
            return;
        }
        factor = target / scale;
        mMatrix.postScale(factor, factor, focusX, focusY);
        keepInside();
        report(factor, focusX, focusY);
    }

    // Moves the matrix so the scaled view bounds cover the view, or are centred when smaller.
    private void keepInside() {
        float w = mView.getWidth();
        float h = mView.getHeight();
        RectF rect = displayRect();
        mMatrix.postTranslate(correction(rect.left, rect.right, w), correction(rect.top, rect.bottom, h));
    }

    private static float correction(float start, float end, float size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        } else if (start > 0) {
            return -start;
        } else if (end < size) {
            return size - end;
        }
        return 0;
    }

    /**
     * Maps the view's own bounds rather than the drawable's, as PhotoView's attacher does, so the
     * rect is the zoomed view area whatever the image's size.
     */
    private RectF displayRect() {
        RectF rect = new RectF(0, 0, mView.getWidth(), mView.getHeight());
        mMatrix.mapRect(rect);
        return rect;
    }

    private void report(float factor, float focusX, float focusY) {
        if (mScaleListener != null && factor != 1.0f) {
            mScaleListener.onScaleChange(factor, focusX, focusY);
        }
        if (mMatrixListener != null) {
            mMatrixListener.onMatrixChanged(displayRect());
        }
        if (mScaleListener != null) {
            mScaleListener.onScaleChange(new Matrix(mMatrix));
        }
    }

    // Mean of the pointers' x (or y), leaving out the pointer at index skip.
    private static float focus(MotionEvent event, int skip, boolean x) {
        float sum = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skip) {
                sum += x ? event.getX(i) : event.getY(i);
                count++;
            }
        }
        return count > 0 ? sum / count : 0;
    }

    // Twice the mean distance of the pointers from their focus; for two pointers, their distance.
    private static float span(MotionEvent event, int skip) {
        float fx = focus(event, skip, true);
        float fy = focus(event, skip, false);
        float sum = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skip) {
                sum += (float) Math.hypot(event.getX(i) - fx, event.getY(i) - fy);
                count++;
            }
        }
        return count > 1 ? 2 * sum / count : 0;
    }
}
