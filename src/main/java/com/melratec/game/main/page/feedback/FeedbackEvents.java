package com.melratec.game.main.page.feedback;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melratec.game.main.page.PagePresenter;
import com.melratec.game.main.router.ScreenHolder;

/**
 * Router entry of the feedback page. It opens the gallery for a screenshot and attaches the picked
 * image to the page (a thumbnail that removes itself on tap, and its path for the upload).
 */
public final class FeedbackEvents extends PagePresenter {
    private static final String TAG = "FeedbackEvents";
    /**
     * Request code of the gallery pick; 2 is the storage permission request of FeedbackPage.
     */
    private static final int REQUEST_PICK_IMAGE = 3;
    private static final int REQUEST_STORAGE_PERMISSION = 2;

    private final FeedbackPage feedbackPage;
    final Activity activity;

    /**
     * Screen that opens the feedback page.
     */
    public static class FeedbackOpenEvent extends ScreenHolder {
    }

    public FeedbackEvents(FeedbackPage page, Activity activity) {
        super(page);
        this.feedbackPage = page;
        this.activity = activity;
    }

    @Override
    public final Class getPageClass() {
        return FeedbackOpenEvent.class;
    }

    final void openImagePicker() {
        try {
            activity.startActivityForResult(new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PICK_IMAGE);
        } catch (Exception ex) {
            Log.w(TAG, "openImagePicker: " + ex.getMessage());
        }
    }

    @Override
    public final void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_STORAGE_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openImagePicker();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK_IMAGE || resultCode != Activity.RESULT_OK || data == null
                || data.getData() == null) {
            return;
        }
        if (feedbackPage.imageCount >= FeedbackPage.ADD_IMAGE_MAX) {
            return;
        }
        Uri uri = data.getData();
        String path = pathOf(uri);
        if (feedbackPage.imagePaths.contains(path)) {
            return;
        }
        int size = feedbackPage.mBtnScrrenShotImage.getLayoutParams() != null
                ? feedbackPage.mBtnScrrenShotImage.getLayoutParams().width : 0;
        if (size <= 0) {
            size = (int) (64 * activity.getResources().getDisplayMetrics().density);
        }
        ImageView thumb = new ImageView(activity);
        thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        thumb.setImageURI(uri);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.rightMargin = size / 8;
        thumb.setOnClickListener(new ImageRemoveListener(feedbackPage, thumb, path));
        // Thumbnails go before the add button, which is the last child.
        int index = feedbackPage.mImageViewLayout.indexOfChild(feedbackPage.mBtnScrrenShotImage);
        if (index < 0) {
            feedbackPage.mImageViewLayout.addView(thumb, params);
        } else {
            feedbackPage.mImageViewLayout.addView(thumb, index, params);
        }
        feedbackPage.imagePaths.add(path);
        feedbackPage.imageCount++;
        if (feedbackPage.imageCount >= FeedbackPage.ADD_IMAGE_MAX) {
            feedbackPage.mBtnScrrenShotImage.setVisibility(View.GONE);
        }
    }

    /**
     * The file path of a gallery image, or the uri itself when the provider has no file column.
     */
    private String pathOf(Uri uri) {
        Cursor cursor = null;
        try {
            cursor = activity.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                if (path != null) {
                    return path;
                }
            }
        } catch (Exception ex) {
            Log.w(TAG, "pathOf: " + ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return uri.toString();
    }
}
