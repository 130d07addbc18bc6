/*
 * Maps a contest detail from a SeriesDetailQuery result into a Contest that can be passed through
 * an Android Parcel. create() turns missing text fields into empty strings, keeps only files that
 * have a URL, and builds questions and their choices from the first form page alone.
 * writeToParcel() and the Parcel constructor use one shared field order. Nested questions are
 * written and read by Question itself, so the three model classes must stay consistent with each
 * other.
 */
package selsano.view.data.model.internal

import android.os.Parcel
import android.os.Parcelable
import unnamed.SeriesDetailQuery

data class Contest(
        val id: String,
        val formPageId: String,
        val title: String,
        val url: String,
        val description: String,
        val questions: List<Question>,
        val images: List<String>,
        val rules: String
) : Parcelable {

    /**
     * Reads fields in exactly the order writeToParcel writes them. Reordering or adding a field on
     * one side without the other makes every later read pick up the wrong data.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            ArrayList<Question>().also { list ->
                val size = parcel.readInt()
                for (i in 0 until size) {
                    list.add(Question.CREATOR.createFromParcel(parcel))
                }
            },
            parcel.createStringArrayList(),
            parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(formPageId)
        parcel.writeString(title)
        parcel.writeString(url)
        parcel.writeString(description)
        // The size prefix is the only way the constructor knows how many Question records follow,
        // since nothing else marks where the list ends.
        parcel.writeInt(questions.size)
        for (item in questions)
        {
            item.writeToParcel(parcel, 0)
        }
        // Read back by createStringArrayList in the constructor, so the list encoding must stay
        // the same on both sides.
        parcel.writeStringList(images)
        parcel.writeString(rules)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        /**
         * Null title, url, description and text become empty strings. The id is taken as returned.
         */
        fun create(item: SeriesDetailQuery.ContestDetail): Contest {

            val id = item.Id()
            val title = item.Title() ?: ""
            val url = item.Url() ?: ""
            val description = item.Description() ?: ""
            val rules = item.Text() ?: ""
            val images = ArrayList<String>()
            // Files without a Url are skipped, so three files with one missing URL give two image
            // entries.
            itemLoop@ for (image in item.Files() ?: emptyList()) {
                val imageUrl = image.Url() ?: continue@itemLoop
                images.add(imageUrl)
            }

            val questions = ArrayList<Question>()
            var formPageId = ""
            // Only the first form page is used. With no form pages, formPageId stays empty and
            // questions stays empty.
            item.FormPages()?.let {
                if (it.isNotEmpty()) {
                    formPageId = it[0].Id()
                    val formPage = it[0]

                    formPage.Questions()?.let {
                        for (question in it) {

                            // A question with null Choices gets an empty choice list.
                            val choices = ArrayList<QuestionChoice>()
                            question.Choices()?.let {
                                for (choice in it) {
                                    choices.add(QuestionChoice(
                                            choice.Id(),
                                            choice.Value()
                                    ))
                                }
                            }

                            // A null question title becomes an empty string.
                            questions.add(Question(
                                    question.Id(),
                                    question.Title() ?: "",
                                    question.Description(),
                                    choices
                            ))
                        }
                    }

                }
            }

            return Contest(
                    id,
                    formPageId,
                    title,
                    url,
                    description,
                    questions,
                    images,
                    rules
            )
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<Contest> {
            override fun createFromParcel(parcel: Parcel): Contest {
                return Contest(parcel)
            }

            override fun newArray(size: Int): Array<Contest?> {
                return arrayOfNulls(size)
            }
        }
    }
}
