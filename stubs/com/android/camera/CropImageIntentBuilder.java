// Stand-in for the android-crop library's CropImageIntentBuilder: builds the intent that opens
// this stand-in's CropImage screen with the crop parameters as extras.
package com.android.camera;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class CropImageIntentBuilder {
    private final int mAspectX, mAspectY, mOutputX, mOutputY;
    private final Uri mSaveUri;
    private boolean mCircleCrop;
    private int mOutlineColor;
    private Uri mSourceImage;

    public CropImageIntentBuilder(int aspectX, int aspectY, int outputX, int outputY, Uri saveUri) {
        mAspectX = aspectX;
        mAspectY = aspectY;
        mOutputX = outputX;
        mOutputY = outputY;
        mSaveUri = saveUri;
    }

    public void setCircleCrop(boolean circleCrop) {
        mCircleCrop = circleCrop;
    }

    /** Kept in the intent only: the crop screen here has no interface to outline. */
    public void setOutlineColor(int color) {
        mOutlineColor = color;
    }

    public void setSourceImage(Uri sourceImage) {
        mSourceImage = sourceImage;
    }

    public Intent getIntent(Context context) {
        Intent intent = new Intent(context, CropImage.class);
        intent.setData(mSourceImage);
        intent.putExtra(CropImage.EXTRA_ASPECT_X, mAspectX);
        intent.putExtra(CropImage.EXTRA_ASPECT_Y, mAspectY);
        intent.putExtra(CropImage.EXTRA_OUTPUT_X, mOutputX);
        intent.putExtra(CropImage.EXTRA_OUTPUT_Y, mOutputY);
        intent.putExtra(CropImage.EXTRA_CIRCLE_CROP, mCircleCrop);
        intent.putExtra(CropImage.EXTRA_OUTLINE_COLOR, mOutlineColor);
        if (mSaveUri != null) {
            intent.putExtra(CropImage.EXTRA_SAVE_URI, mSaveUri.toString());
        }
        return intent;
    }
}
