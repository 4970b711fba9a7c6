/*
 * Lets a media item's URI and display name be written to and rebuilt from an Android Parcel, so it
 * can be passed through intents or bundles.
 */
package nl.cyrolia.stack.android.stackmediaplayer

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

data class MediaInfo(
   val uri: Uri,
   val name: String
): Parcelable {
   override fun describeContents(): Int {
      return 0
   }
   
   /**
    * Writes the URI first, then the name; createFromParcel reads them in the same order, so both
    * methods must change together.
    */
   override fun writeToParcel(out: Parcel, flags: Int) {
      out.writeParcelable(this.uri, flags)
      out.writeString(this.name)
   }
   
   companion object{
      /**
       * JvmField exposes CREATOR as a static field, which Android's Parcelable mechanism requires.
       */
      @JvmField
      val CREATOR: Parcelable.Creator<MediaInfo> = MediaInfo.Creator()
   }
   
   class Creator : Parcelable.Creator<MediaInfo> {
      override fun createFromParcel(parcel: Parcel): MediaInfo {
         return MediaInfo(
            parcel.readParcelable<Uri>(MediaInfo::class.java.classLoader)!!,
            parcel.readString()!!
         )
      }
      
      override fun newArray(size: Int): Array<MediaInfo?> {
         return kotlin.arrayOfNulls(size)
      }
   }
}
