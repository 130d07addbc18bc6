/*
 * Holds one answer choice, an id and a value, written to a Parcel in that order and read back by
 * CREATOR.
 */
package selsano.view.data.model.internal

import android.os.Parcel
import android.os.Parcelable

data class QuestionChoice(
        val id: String,
        val value: String

) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(value)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR  = object : Parcelable.Creator<QuestionChoice> {
            override fun createFromParcel(parcel: Parcel): QuestionChoice {
                // Reads id before value to match writeToParcel. A null in either position throws a
                // NullPointerException through !!.
                return QuestionChoice(parcel.readString()!!, parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<QuestionChoice?> {
                return arrayOfNulls(size)
            }
        }
    }
}
