// Stands in for Account Kit's login result (Account Kit is a closed sign-in service, not rebuilt here). It
// travels in an Intent, so it is Parcelable; a test builds one to answer the app's Account Kit request.
package com.facebook.accountkit

import android.os.Parcel
import android.os.Parcelable

class AccountKitLoginResult(val error: String?, private val cancelled: Boolean) : Parcelable {

    fun wasCancelled() = cancelled

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(error)
        dest.writeInt(if (cancelled) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AccountKitLoginResult> {
            override fun createFromParcel(source: Parcel) = AccountKitLoginResult(source.readString(), source.readInt() == 1)

            override fun newArray(size: Int) = arrayOfNulls<AccountKitLoginResult>(size)
        }
    }
}
