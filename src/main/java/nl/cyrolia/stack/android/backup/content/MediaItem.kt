/*
 * Carries one media record across process or component boundaries by writing its seven fields to a
 * Parcel and reading them back, in the same order, through Creator.
 */
package nl.cyrolia.stack.android.backup.content

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import nl.cyrolia.stack.android.instantupload.MediaType

data class MediaItem(
    val id: Long,
    val uri: Uri,
    val packageName: String?,
    val name: String,
    val mediaType: MediaType,
    val size: Long,
    val creationTimestamp: Long,
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Field order here must match createFromParcel exactly. mediaType travels as its enum name, so
     * a name unknown to MediaType makes valueOf throw when reading.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeLong(id)
        out.writeParcelable(uri, flags)
        out.writeString(packageName)
        out.writeString(name)
        out.writeString(mediaType.name)
        out.writeLong(size)
        out.writeLong(creationTimestamp)
    }

    class Creator : Parcelable.Creator<MediaItem> {
        override fun createFromParcel(parcel: Parcel): MediaItem {
            // uri, name and the mediaType name are asserted non-null, so a parcel with nulls in
            // those slots throws. packageName may stay null.
            return MediaItem(
                parcel.readLong(),
                parcel.readParcelable<Uri>(MediaItem::class.java.classLoader)!!,
                parcel.readString(),
                parcel.readString()!!,
                MediaType.valueOf(parcel.readString()!!),
                parcel.readLong(),
                parcel.readLong(),
            )
        }

        override fun newArray(size: Int): Array<MediaItem?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MediaItem> = Creator()
    }
}
