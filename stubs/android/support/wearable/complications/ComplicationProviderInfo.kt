/*
 * Stand-in for the Wear support library's ComplicationProviderInfo, which no registry here serves:
 * what the watch tells about a complication provider, here only its icon.
 */
package android.support.wearable.complications

import android.graphics.drawable.Icon
import android.os.Parcel
import android.os.Parcelable

class ComplicationProviderInfo(val providerIcon: Icon) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(providerIcon, flags)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ComplicationProviderInfo> {
            override fun createFromParcel(source: Parcel): ComplicationProviderInfo {
                return ComplicationProviderInfo(source.readParcelable(Icon::class.java.classLoader)!!)
            }

            override fun newArray(size: Int): Array<ComplicationProviderInfo?> = arrayOfNulls(size)
        }
    }
}
