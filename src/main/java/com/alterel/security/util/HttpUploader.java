/*
 * Posts a multipart/form-data request and reports success only when the JSON reply carries code 0.
 * upload writes each map entry as a plain form field, then the optional data part, then each
 * existing image as image_0, image_1 and so on. Images of 1 MB or more are shrunk through
 * decodeScaledBitmap and PNG-encoded first. writePart emits one file part and must use the same
 * boundary as the request header. decodeScaledBitmap decodes through a BitmapDecoder twice, first
 * for bounds and then for pixels, with calculateSampleSize choosing the downsampling factor
 * between the two.
 */
package com.alterel.security.util;

import app.sdk.ServerHosts;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import ks.cm.antivirus.common.util.IoUtils;

public final class HttpUploader {
  /**
   * Any exception leaves code at -1 and gives false, as does a reply whose code is missing or
   * non-zero; a null headers map or a null value in it also ends in false through the catch.
   */
  public static boolean upload(final String serverUrl, final Map<String, String> headers, FileBytesReader data, final List<String> imagePaths) {
    HttpURLConnection conn = null;
    DataOutputStream dos = null;
    InputStream is = null;
    ByteArrayOutputStream baos = null;
    String message;
    int code = -1;
    String lineEnd = "\r\n";
    // This boundary must match the copy in writePart, since both the header and every part
    // delimiter use it.
    String boundary = "---------7d4a6d158c9";
    String twoHyphens = "--";

    try {
      URL url = new URL(ServerHosts.rewrite(serverUrl));
      conn = (HttpURLConnection) url.openConnection();
      conn.setDoInput(true);
      conn.setDoOutput(true);
      conn.setUseCaches(false);
      conn.setConnectTimeout(30 * 1000);
      conn.setReadTimeout(30 * 1000);
      conn.setRequestMethod("POST");
      conn.setRequestProperty("connection", "Keep-Alive");
      conn.setRequestProperty("Charsert", "UTF-8");
      conn.setRequestProperty("Content-Type", "multipart/form-data" + "; boundary=" + boundary);

      // All request properties must be set above this, because getOutputStream connects and
      // request properties cannot be changed afterwards.
      dos = new DataOutputStream(conn.getOutputStream());

      // Each entry becomes a text field: delimiter line, name header, blank line, the UTF-8 value,
      // then a line end.
      for(String key : headers.keySet()) {
        String value = headers.get(key);
        dos.writeBytes(twoHyphens + boundary + lineEnd);
        dos.writeBytes("Content-Disposition: form-data; name=\""+ key + "\"" + lineEnd);
        dos.writeBytes(lineEnd);
        dos.write(value.getBytes("UTF-8"));
        dos.writeBytes(lineEnd);
      }

      // data is optional; its label names the part and its file's name becomes the filename.
      if(data != null) {
        writePart(dos, data.label, data.file.getName(), data.readBytes());
      }

      // image part
      if(imagePaths != null && imagePaths.size() > 0) {
        int imageIndex = 0;
        // imageIndex rises only when a part is actually written, so for paths a, missing b and c
        // the parts are named image_0 and image_1 with no gap.
        for(String imagePath : imagePaths) {
          File imageFile = new File(imagePath);
          if(imageFile.exists()) {
            FileBytesReader reader = new FileBytesReader();
            // Files under 1048576 bytes are sent unchanged; larger ones are redecoded to fit
            // within 800 px on the longer side, keeping the aspect ratio, and re-encoded as PNG,
            // for which the 90 quality hint has no effect.
            if(imageFile.length() < 1 * 1024 * 1024) {
              reader.file = imageFile;
              writePart(dos, "image_" + imageIndex, reader.file.getName(), reader.readBytes());
              imageIndex++;
            } else {
              // A 4000x3000 source yields an 800x600 bitmap here; a null result, from a failed
              // decode or any throwable inside, drops that image without a part.
              Bitmap bitmap = decodeScaledBitmap(800, true, new FileBitmapDecoder(imagePath));
              if(bitmap != null) {

                byte[] byteArray = null;
                if(bitmap != null) {
                  ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
                  bitmap.compress(Bitmap.CompressFormat.PNG, 90, baos2);
                  byteArray = baos2.toByteArray();
                }

                if(byteArray != null) {
                  writePart(dos, "image_" + imageIndex, imageFile.getName(), byteArray);
                  imageIndex++;
                }
              }
            }
          }
        }
      }

      // The trailing two hyphens after the boundary mark the end of the multipart body.
      dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
      dos.flush();

      is = conn.getInputStream();
      baos = new ByteArrayOutputStream();
      int ch;
      byte[] buffer = new byte[1024];
      while((ch = is.read(buffer, 0, 1024)) != -1) {
        baos.write(buffer, 0, ch);
      }
      message = baos.toString();

      // json result
      JSONObject jObject = new JSONObject(message);
      if (!jObject.isNull("code")) {
        // getInt also accepts a numeric string; a non-numeric value throws into the catch and
        // leaves code at -1.
        code = jObject.getInt("code");
      }
      if(!jObject.isNull("msg")) {
        jObject.getString("msg");
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      // Cleanup runs on success and on failure, disconnecting first and then closing each stream
      // through IoUtils.
      if(conn != null) {
        conn.disconnect();
      }
      IoUtils.closeQuietly((Closeable) is);
      IoUtils.closeQuietly(baos);
      IoUtils.closeQuietly(dos);
    }
    return code == 0;
  }

  /**
   * filePath is used as the form field name and fileName as the filename, and data must be
   * non-null. The first lineEnd ends the Content-Type header line and the second is the blank line
   * that separates part headers from the bytes.
   */
  private static void writePart(final DataOutputStream dos, String filePath, String fileName, byte[] data) throws IOException {
    String lineEnd = "\r\n";
    String twoHyphens = "--";
    String boundary = "---------7d4a6d158c9";
    dos.writeBytes(twoHyphens + boundary + lineEnd);
    dos.writeBytes("Content-Disposition: form-data; name=\"" + filePath + "\"; filename=\"" + fileName + "\"" + lineEnd);
    dos.writeBytes("Content-Type: " + "application/octet-stream");
    dos.writeBytes(lineEnd);
    dos.writeBytes(lineEnd);
    dos.write(data);
    dos.writeBytes(lineEnd);
  }

  ////////////////////////////////////////////////////////////////////////////////////////////////////
  // decode bitmap

  private static int calculateSampleSize(float sourceWidth, float sourceHeight, float reqWidth, float reqHeight) {
    // Returns 1 when either requested side is 0. Otherwise it starts from the rounded smaller of
    // the two side ratios, then raises it until the sampled pixel count is at most twice the
    // requested area. For 4000x3000 against 800x600, both ratios are 5 and 12000000 / 25 = 480000
    // is below the 960000 cap, so 5 is returned.
    int maxSampleSize = 1;
    if(reqHeight == 0 || reqWidth == 0)
      return maxSampleSize;

    if(sourceHeight > reqHeight || sourceWidth > reqWidth) {
      float sampleSize1 = sourceHeight / reqHeight;
      float sampleSize2 = sourceWidth / reqWidth;

      if(sampleSize1 >= sampleSize2)
        maxSampleSize = Math.round(sampleSize2);
      else
        maxSampleSize = Math.round(sampleSize1);
    }

    float totalPixels = sourceWidth * sourceHeight;
    float totalReqPixelsCap = reqWidth * reqHeight * 2;
    while(totalPixels / (maxSampleSize * maxSampleSize) > totalReqPixelsCap) {
      maxSampleSize++;
    }

    return maxSampleSize;
  }

  /**
   * decodeScaledBitmap calls decode twice on the same instance, so an implementation must be able
   * to read its source again on the second call.
   */
  public interface BitmapDecoder {
    /**
     * @param opts decode options; the bounds are read back from opts.outWidth and opts.outHeight
     */
    Bitmap decode(BitmapFactory.Options opts);
  }

  /**
   * Returns a new RGB_565 bitmap sized from boundSize, or null when the bounds are unreadable,
   * boundSize is not positive, decoding fails or anything throws. With aspectRatio, the longer
   * side becomes boundSize and the other side is scaled to match; without it, the result is a
   * boundSize square that the image covers, centred and cropped.
   */
  public static Bitmap decodeScaledBitmap(float boundSize, boolean aspectRatio, BitmapDecoder decoder) {
    Bitmap bitmap = null;
    try {
      BitmapFactory.Options opts = new BitmapFactory.Options();
      opts.inJustDecodeBounds = true;
      // With inJustDecodeBounds set, only the size is written into opts. The return value is kept
      // so the finally block can recycle whatever comes back.
      bitmap = decoder.decode(opts);

      float h = opts.outHeight;
      float w = opts.outWidth;
      if(h > 0 && w > 0 && boundSize > 0) {
        float outWidth = boundSize;
        float outHeight = boundSize;

        float scale = 1.0f;
        // A square source keeps both sides at boundSize; for w 4000, h 3000 and boundSize 800,
        // outHeight becomes 3000 * 800 / 4000 = 600.
        if(aspectRatio) {
          if(h > w) {
            outWidth = w * boundSize / h;
          } else if(w > h) {
            outHeight = h * boundSize / w;
          }
        }

        // The sample size is taken from the full bounds against the target, so the pixel decode
        // below arrives near the target size and needs less memory.
        opts.inSampleSize = calculateSampleSize(opts.outWidth, opts.outHeight, outWidth, outHeight);
        opts.inJustDecodeBounds = false;
        opts.inPurgeable = true;
        opts.inInputShareable = true;
        opts.inTempStorage = new byte[16384];

        bitmap = decoder.decode(opts);
        if(bitmap == null) {
          return null;
        }

        // The int casts truncate, so a 1000x1500 source at bound 800 gets a width of 533 from
        // 533.33.
        Bitmap outBitmap = Bitmap.createBitmap((int) outWidth, (int) outHeight, Bitmap.Config.RGB_565);

        // After the pixel decode, opts.outWidth and outHeight hold the decoded, sampled size, so
        // these factors map the sampled bitmap onto the target.
        float scaleX = outWidth / opts.outWidth;
        float scaleY = outHeight / opts.outHeight;
        float pivotPointX = outWidth / 2;
        float pivotPointY = outHeight / 2;
        // For the square output, the larger factor is applied on both axes so the image covers the
        // square and the canvas bounds crop the overflow; the pivot moves to the scaled image's
        // centre.
        if(!aspectRatio) {
          scale = (scaleX > scaleY) ? scaleX : scaleY;
          scaleX = scale;
          scaleY = scale;
          pivotPointX = (opts.outWidth * scale) / 2;
          pivotPointY = (opts.outHeight * scale) / 2;
        }

        Matrix cropMatrix = new Matrix();
        cropMatrix.setScale(scaleX, scaleY, pivotPointX, pivotPointY);

        ColorMatrix cm = new ColorMatrix();
        cm.reset();
        // A saturation above 1 makes colours more vivid when the bitmap is drawn through this
        // paint.
        cm.setSaturation(1.3f);

        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(cm));

        Canvas canvas = new Canvas(outBitmap);
        canvas.setMatrix(cropMatrix);
        // left and top centre the bitmap on the pivot; in the square case they shift further by
        // half the side difference along the longer axis.
        float left = pivotPointX - (bitmap.getWidth() / 2.0f);
        float top = pivotPointY - (bitmap.getHeight() / 2.0f);
        if(!aspectRatio) {
          if(bitmap.getWidth() > bitmap.getHeight()) {
            int origWidth = bitmap.getWidth();
            int origHeight = bitmap.getHeight();
            left -= (origWidth - origHeight) / 2.0f;
          } else {
            int origWidth = bitmap.getWidth();
            int origHeight = bitmap.getHeight();
            top -= (origHeight - origWidth) / 2.0f;
          }
        }
        canvas.drawBitmap(bitmap, left, top, paint);

        Matrix flipMatrix = new Matrix();
        // The identity matrix gives a copy with outBitmap's size and content, and that copy is
        // what callers receive.
        Bitmap scaledBitmap = Bitmap.createBitmap(outBitmap, 0, 0, outBitmap.getWidth(), outBitmap.getHeight(), flipMatrix, true);
        return scaledBitmap;
      }
    } catch (Throwable e) {
      // Any throwable, OutOfMemoryError included, gives null, and the finally block still runs.
      return null;
    } finally {
      // the decoded source bitmap is released on every path
      if((bitmap != null) && (!bitmap.isRecycled())) {
        bitmap.recycle();
        System.gc();
      }
    }
    return null;
  }
}
