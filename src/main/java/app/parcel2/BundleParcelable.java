/*
 * Wraps one Bundle for parceling; writeToParcel frames it as field 1, and kind 1 of the shared
 * creator reads that field back.
 */
package app.parcel2;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import base.BaseParcelable;

import writer.ParcelWriter;

public final class BundleParcelable extends BaseParcelable {
   public static final Parcelable.Creator<BundleParcelable> CREATOR = new ParcelCreatorFactory(1);
   public final Bundle bundle;

   public BundleParcelable(Bundle bundle) {
      this.bundle = bundle;
   }

   @Override
   public final void writeToParcel(Parcel parcel, int flags) {
      // The value returned by beginObject must be passed to finishObject after every field is
      // written.
      int kind = ParcelWriter.beginObject(parcel, 20293);
      ParcelWriter.writeBundle(parcel, 1, this.bundle);
      ParcelWriter.finishObject(parcel, kind);
   }
}
