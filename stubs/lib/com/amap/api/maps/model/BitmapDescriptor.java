/* Stand-in for the map SDK's BitmapDescriptor: an image, decoded when first drawn. */
package com.amap.api.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapDescriptor {
  private final int resId;
  private Bitmap bitmap;

  BitmapDescriptor(int resId, Bitmap bitmap) {
    this.resId = resId;
    this.bitmap = bitmap;
  }

  /** Null when the resource cannot be decoded. */
  public Bitmap getBitmap(Context context) {
    if (bitmap == null && resId != 0) bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
    return bitmap;
  }
}
