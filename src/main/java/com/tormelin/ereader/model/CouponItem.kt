/*
 * A coupon that crosses screens as a Parcelable, written and read field by field in the
 * constructor's order.
 */
package com.tormelin.ereader.model

import android.os.Parcel
import android.os.Parcelable

/** A coupon; the local one stands for "none chosen". */
data class CouponItem(
    val isLocal: Boolean = false,
    var id: String = "",
    var needCharge: Double = 0.0,
    var donotUse: Boolean = false,
    var couponRemark: String? = null,
    var couponExtIconUrl: String? = null,
    var title: String? = null,
) : Parcelable {
    /**
     * No file descriptors are written.
     */
    override fun describeContents() = 0

    /**
     * Booleans go as the ints 1 and 0; the read order in CREATOR must match this write order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(if (isLocal) 1 else 0)
        dest.writeString(id)
        dest.writeDouble(needCharge)
        dest.writeInt(if (donotUse) 1 else 0)
        dest.writeString(couponRemark)
        dest.writeString(couponExtIconUrl)
        dest.writeString(title)
    }

    companion object CREATOR : Parcelable.Creator<CouponItem> {
        /**
         * A null id reads back as ""; the other nullable texts stay null.
         */
        override fun createFromParcel(p: Parcel) = CouponItem(
            p.readInt() == 1, p.readString() ?: "", p.readDouble(), p.readInt() == 1,
            p.readString(), p.readString(), p.readString()
        )

        override fun newArray(size: Int) = arrayOfNulls<CouponItem>(size)
    }
}
