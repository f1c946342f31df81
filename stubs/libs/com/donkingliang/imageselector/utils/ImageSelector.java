// Stand-in for ImageSelector (com.donkingliang.imageselector), written from this app's callers:
// the builder that opens the stand-in's ImageSelectorActivity for a result. The result holds
// "select_result" (an ArrayList with the path of the chosen image) and "is_camera_image".
package com.donkingliang.imageselector.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.donkingliang.imageselector.ImageSelectorActivity;

public class ImageSelector {
    public static final String SELECT_RESULT = "select_result";
    public static final String IS_CAMERA_IMAGE = "is_camera_image";

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private boolean useCamera = true;
        private boolean crop;
        private float cropRatio = 1f;

        public Builder useCamera(boolean useCamera) {
            this.useCamera = useCamera;
            return this;
        }

        /** The selector always returns a single image. */
        public Builder setSingle(boolean isSingle) {
            return this;
        }

        /** The selector shows no preview. */
        public Builder canPreview(boolean canPreview) {
            return this;
        }

        public Builder setCrop(boolean isCrop) {
            this.crop = isCrop;
            return this;
        }

        /** Width / height of the centred crop. */
        public Builder setCropRatio(float ratio) {
            this.cropRatio = ratio;
            return this;
        }

        public void start(Activity activity, int requestCode) {
            activity.startActivityForResult(intent(activity), requestCode);
        }

        @SuppressWarnings("deprecation")
        public void start(Fragment fragment, int requestCode) {
            fragment.startActivityForResult(intent(fragment.requireContext()), requestCode);
        }

        private Intent intent(Context context) {
            return new Intent(context, ImageSelectorActivity.class)
                    .putExtra(ImageSelectorActivity.EXTRA_USE_CAMERA, useCamera)
                    .putExtra(ImageSelectorActivity.EXTRA_CROP, crop)
                    .putExtra(ImageSelectorActivity.EXTRA_CROP_RATIO, cropRatio);
        }
    }
}
