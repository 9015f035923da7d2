/*
 * Click handler for one attached screenshot's remove control: it takes the image view off the
 * layout, drops its path from the page's list, lowers the count and shows the add button again.
 */
package com.melratec.game.main.page.feedback;

import android.view.View;

final class ImageRemoveListener implements View.OnClickListener {
    private final FeedbackPage page;
    final String imagePath;
    final View imageView;

    ImageRemoveListener(FeedbackPage page, View imageView, String imagePath) {
        this.page = page;
        this.imageView = imageView;
        this.imagePath = imagePath;
    }

    @Override
    public void onClick(View view) {
        FeedbackPage page = this.page;

        page.mImageViewLayout.removeView(imageView);
        page.imagePaths.remove(imagePath);
        page.imageCount--;
        // Any count other than the maximum makes the add-screenshot button visible again.
        if (page.imageCount != FeedbackPage.ADD_IMAGE_MAX) {
            page.mBtnScrrenShotImage.setVisibility(View.VISIBLE);
        }
    }
}
