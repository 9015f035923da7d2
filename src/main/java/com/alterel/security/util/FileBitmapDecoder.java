/*
 * Adapts a file path to HttpUploader.BitmapDecoder, decoding that file with the given options on
 * each call so decodeScaledBitmap can read bounds and pixels separately.
 */
package com.alterel.security.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

final class FileBitmapDecoder implements HttpUploader.BitmapDecoder {
  final String path;

  public FileBitmapDecoder(String path) {
    this.path = path;
  }

  @Override
  public Bitmap decode(BitmapFactory.Options opts) {
    return BitmapFactory.decodeFile(path, opts);
  }
}
