/*
 * Carries the upload target and the names of two JavaScript callbacks, and ImageUploadTask uses
 * them to send one picked image to that target. On a worker thread the task turns the content Uri
 * into a file path, decodes a downsampled bitmap and posts it as JPEG in a multipart form request,
 * publishing one progress step before it connects. Back on the main thread, loadUrl calls the
 * progress callback with no arguments and the result callback with the server reply or a failure
 * text.
 */
package com.cmcm.ad.market.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.WebView;

import com.cmcm.ad.SdkConstants;

import ks.cm.antivirus.common.util.IoUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class UploadConfig {
    /**
     * Used as the base of the post URL; the timestamp is appended with an ampersand, so this URL
     * is expected to carry a query string already.
     */
    public String uploadUrl;
    /**
     * Names of page functions, inserted unchanged into javascript: URLs by ImageUploadTask.
     */
    public String progressCallback;
    public String resultCallback;

    public UploadConfig(String targetUrl, String progressCallback, String resultCallback) {
        uploadUrl = targetUrl;
        this.progressCallback = progressCallback;
        this.resultCallback = resultCallback;
    }

    static final class ImageUploadTask extends AsyncTask<Void, String, String> {
        private Activity activity;
        private Uri imageUri;
        private WebView webView;
        private String uploadUrl;
        private String resultCallbackName;
        private String progressCallbackName;

        @Override
        @TargetApi(Build.VERSION_CODES.KITKAT)
        protected final String doInBackground(Void... backgroundParams) {
            // Runs on the AsyncTask worker thread; a null return means the upload failed at some
            // step.
            return this.uploadImage();
        }

        @Override
        protected final void onPostExecute(String result) {
            String callbackResult = result;
            // Null becomes a fixed failure text, which toJsArgument then passes as a quoted
            // string.
            if (callbackResult == null) {
                callbackResult = "upload fail!";
            }

            if (SdkConstants.ENABLED) {
                Log.d("WebviewHelper", "post reuslt:" + callbackResult);
            }

            // resultCallbackName is used verbatim as the function name; only the argument is
            // converted.
            webView.loadUrl("javascript: " + resultCallbackName + "(" + toJsArgument(callbackResult) + ");");
        }

        @Override
        protected final void onProgressUpdate(String... values) {
            String[] message = values;
            // postImage publishes one empty string, which still makes a one-element array, so the
            // progress callback runs once per upload.
            if (message == null || message.length == 0) {
                return;
            }

            if (SdkConstants.ENABLED) {
                Log.d("WebviewHelper", "progress update : " + progressCallbackName);
            }


            webView.loadUrl("javascript: " + progressCallbackName + "()");
        }

        /**
         * A JSON answer is passed to the page as it is; any other text becomes a quoted string.
         */
        private static String toJsArgument(String text) {
            // The whole text must be one JSON object or array with nothing after it: {"ok":1} is
            // passed as is, while ok, a bare number such as 42, an empty string or {"a":1} x
            // become quoted JavaScript strings.
            try {
                org.json.JSONTokener tokener = new org.json.JSONTokener(text);
                Object value = tokener.nextValue();
                if ((value instanceof org.json.JSONObject || value instanceof org.json.JSONArray) && !tokener.more()) {
                    return text;
                }
            } catch (org.json.JSONException e) {
                // not JSON
            }
            return org.json.JSONObject.quote(text);
        }

        public ImageUploadTask(Activity activity, Uri imageUri, WebView webView,
                               String uploadUrl, String progressCb, String resultCb) {
            this.imageUri = imageUri;
            this.activity = activity;
            this.webView = webView;
            this.uploadUrl = uploadUrl;
            this.progressCallbackName = progressCb;
            this.resultCallbackName = resultCb;
        }

        @TargetApi(Build.VERSION_CODES.KITKAT)
        private String uploadImage() {
            String localImagePath;
            String content = null;
            if (SdkConstants.ENABLED) {
                Log.d("WebviewHelper", "UploadImgTask  start: " + imageUri.toString());
            }
            try {
                // Any exception, including a Uri that is not a document on KitKat and later, ends
                // up here and leaves content null.
                localImagePath = this.getImagePath(activity, imageUri);
                content = this.postImage(activity, uploadUrl, localImagePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return content;
        }


        private String postImage(Activity activity, String uploadUrl, String imagePath) {
            String resp = null;
            new File(imagePath).getName();
            // A file that cannot be decoded gives null, and compress below then throws inside the
            // try, so resp stays null.
            Bitmap bitmap = decodeSampledBitmap(imagePath);
            // For example ?id=7 becomes ?id=7&timestamp= followed by the current time in
            // milliseconds, which is appended on every call.
            String postUrl = uploadUrl + "&timestamp=" + System.currentTimeMillis();
            ConnectivityManager conn = (ConnectivityManager) activity
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = conn.getActiveNetworkInfo();
            DataOutputStream req = null;
            BufferedInputStream readerInputStream = null;
            HttpURLConnection urlConn = null;

            try {
                // With no connected active network, no request is made and null is returned.
                if (networkInfo != null && networkInfo.isConnected()) { // check network.
                    Log.i("WebviewHelper", "networkInfo isConnected  ");
                    // Published before connecting, so the page is told of progress once at the
                    // start, not as bytes are sent.
                    publishProgress("");
                    URL url = new URL(postUrl);
                    urlConn = (HttpURLConnection) url.openConnection();

                    urlConn.setUseCaches(false);
                    urlConn.setDoOutput(true);
                    urlConn.setRequestMethod("POST");
                    urlConn.setRequestProperty("Connection", "Keep-Alive");
                    urlConn.setRequestProperty("Cache-Control", "no-cache");

                    String boundary = "*****";
                    String newLine = "\r\n";
                    String prefix = "--";

                    // The body below follows multipart/form-data: a boundary line, a part header
                    // with field name aws_upload_file and the fixed file name a.jpg, a blank line,
                    // the JPEG bytes, then a closing boundary with a trailing --.
                    urlConn.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary="
                            + boundary);
                    String tagName = "aws_upload_file";

                    req = new DataOutputStream(urlConn.getOutputStream());
                    req.writeBytes(prefix + boundary + newLine);
                    req.writeBytes("Content-Disposition: form-data; " + "name=\"" + tagName + "\";"
                            + "filename=\"" + "a.jpg" + "\"" + newLine);
                    req.writeBytes(newLine);

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // The whole image is compressed into memory at quality 100 before writing, so
                    // memory use grows with the downsampled size.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    req.write(baos.toByteArray());

                    req.writeBytes(newLine);
                    req.writeBytes(prefix + boundary + prefix + newLine);
                    req.flush();
                    // Closing the output finishes the request body; req is set to null so the
                    // finally block does not close it again.
                    req.close();
                    req = null;


                    // getInputStream throws for error status codes, which the catch logs, leaving
                    // resp null.
                    InputStream inputStream = urlConn.getInputStream();
                    readerInputStream = new BufferedInputStream(inputStream);
                    String readString = readStream(readerInputStream);
                    Log.i("WebviewHelper", "readString :  " + readString);
                    resp = readString;
                    urlConn.disconnect();
                } else { // can't connect to network
                    Log.e("WebviewHelper", "networkInfo Error  ");
                }
            } catch (Exception e) {
                Log.e("WebviewHelper", "Error in http connection " + e.toString());
            } finally {
                // Runs on every path, so both streams and the connection are released even after
                // an exception.
                IoUtils.closeQuietly(req);
                IoUtils.closeQuietly(readerInputStream);
                if (urlConn != null) {
                    urlConn.disconnect();
                }
            }
            return resp;

        }

        /**
         * Reads one byte at a time into memory and decodes with the platform default charset; a
         * read error yields an empty string rather than null, so the page gets a quoted empty
         * string instead of the failure text.
         */
        private static String readStream(InputStream is) {
            try {
                ByteArrayOutputStream bo = new ByteArrayOutputStream();
                int i = is.read();
                while (i != -1) {
                    bo.write(i);
                    i = is.read();
                }
                return bo.toString();
            } catch (IOException e) {
                return "";
            }
        }


        private static Bitmap decodeSampledBitmap(String filePath) {
            final int MAX_PIC_WIDTH = 1024;
            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);

            int width = options.outWidth;
            int height = options.outHeight;

            int scale = 1;
            // Halves both sides until each is below 1024, doubling the sample size: 3000x2000 goes
            // to 1500x1000, then 750x500, so inSampleSize is 4; a 1024-wide image still halves
            // once because the test is >=. If the bounds pass fails, outWidth and outHeight are -1
            // and scale stays 1.
            while (width >= MAX_PIC_WIDTH || height >= MAX_PIC_WIDTH) {
                width /= 2;
                height /= 2;
                scale *= 2;
            }

            BitmapFactory.Options optionsDecode = new BitmapFactory.Options();
            optionsDecode.inSampleSize = scale;
            return BitmapFactory.decodeFile(filePath, optionsDecode);
        }

        private String getImagePath(Activity activity, Uri imageUri) {
            String localImagePath = "";
            Cursor localCursor = null;
            try {
                // Before KitKat the Uri is queried directly for its DATA column; from KitKat the
                // document id, such as image:42, is split on the colon and its second part, 42, is
                // looked up as an _ID among external images.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    localCursor = activity.getContentResolver().query(imageUri, filePathColumn,
                            null, null, null);
                    localCursor.moveToFirst();
                    int columnIndex = localCursor.getColumnIndex(filePathColumn[0]);
                    localImagePath = localCursor.getString(columnIndex);
                } else {
                    String imageId;
                    imageId = DocumentsContract.getDocumentId(this.imageUri).split(":")[1];
                    String[] projection = {MediaStore.Images.Media.DATA};
                    localCursor = this.activity
                            .getContentResolver()
                            .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                                    MediaStore.Images.Media._ID + "=?", new String[]{imageId}, null);
                    int columnIndex = localCursor.getColumnIndex(projection[0]);
                    // With no matching row the path stays empty, and decoding that empty path
                    // later yields no bitmap.
                    if (localCursor.moveToFirst()) {
                        localImagePath = localCursor.getString(columnIndex);
                    }
                }
            } finally {
                // The cursor is closed on every path, including when a query or lookup throws.
                if (localCursor != null) {
                    localCursor.close();
                }
            }
            return localImagePath;
        }
    }
}
