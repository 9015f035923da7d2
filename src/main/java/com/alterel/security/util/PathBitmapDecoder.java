/*
 * Public decoder that reads the file at path with BitmapFactory.decodeFile on each call, letting
 * decodeScaledBitmap decode once for bounds and once for pixels.
 */
package com.alterel.security.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class PathBitmapDecoder implements HttpUploader.BitmapDecoder {
  final String path;

  public PathBitmapDecoder(String path) {
    this.path = path;
  }

  @Override
  public final Bitmap decode(BitmapFactory.Options opts) {
    return BitmapFactory.decodeFile(path, opts);
  }
}
