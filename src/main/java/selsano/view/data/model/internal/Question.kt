/*
 * Holds one contest question with its choices and writes it to and reads it from a Parcel in a
 * fixed field order, handing each choice to QuestionChoice. Contest calls this code for every
 * question it parcels.
 */
package selsano.view.data.model.internal

import android.os.Parcel
import android.os.Parcelable

data class Question(
        val id: String,
        val text: String,
        val description: String,
        val choices: List<QuestionChoice>
) : Parcelable{

    /**
     * Reads id, text and description, then a choice count and that many choices. The !! on each
     * string throws a NullPointerException if the parcel holds a null at that position.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            ArrayList<QuestionChoice>().also { list ->
                val size = parcel.readInt()
                for (i in 0 until size) {
                    list.add(QuestionChoice.CREATOR.createFromParcel(parcel))
                }
            }
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(text)
        parcel.writeString(description)
        // The count lets the constructor know how many QuestionChoice records to read before the
        // next question starts.
        parcel.writeInt(choices.size)
        for (choice in choices) {
            choice.writeToParcel(parcel, 0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Question> {
            override fun createFromParcel(parcel: Parcel): Question {
                return Question(parcel)
            }

            override fun newArray(size: Int): Array<Question?> {
                return arrayOfNulls(size)
            }
        }
    }
}
