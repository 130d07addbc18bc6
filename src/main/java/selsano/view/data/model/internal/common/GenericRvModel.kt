/*
 * GenericRvModel wraps one list entry as an integer item type plus a payload of any type T, so a
 * single list can hold differently shaped entries and be branched on by itemType. The companion
 * holds the type codes as compile-time Int constants, grouped by number range: 80–98 for ad and
 * video-detail slots, 100–118 for sections, headers and archive cards, 130–142 for rows and cards,
 * and 150–180 for guide, search, form and order entries.
 */
package selsano.view.data.model.internal.common

/**
 * As a data class, equality and hashCode use both itemType and data, so two entries with the same
 * payload but different types are unequal.
 */
data class GenericRvModel<T>(val itemType: Int, val data: T) {
    /**
     * Every code is distinct; a new code has to avoid all existing values, or two kinds of entry
     * would be indistinguishable by itemType.
     */
    companion object {
        const val ITEM_TYPE_ACTORS_RV = 131
        const val ITEM_TYPE_CONTEST_QUESTION = 132
        const val ITEM_TYPE_CONTENT_STORY = 133
        const val ITEM_TYPE_HIGHLIGHTED_VIDEO = 134
        const val ITEM_TYPE_VERTICAL_VIDEO = 135
        const val ITEM_TYPE_VERTICAL_VIDEO_WITH_VIDEO_TYPE = 136
        const val ITEM_TYPE_NEWS = 137
        const val ITEM_TYPE_PHOTO_GALLERY = 138
        const val ITEM_TYPE_NEXT_VIDEOS_RV = 139
        const val ITEM_TYPE_VERTICAL_ACTOR = 140
        const val ITEM_TYPE_NOTIFICATION = 141
        const val ITEM_TYPE_HOME_CONTINUE_WATCHING = 142
        const val ITEM_TYPE_EPG_CONTENT = 150
        const val ITEM_TYPE_VERTICAL_CONTENT = 151
        const val ITEM_TYPE_SEARCHRESULT_VERTICAL_VIDEO = 160
        const val ITEM_TYPE_SEARCHRESULT_BIG_CONTENT = 161
        const val ITEM_TYPE_APPLICATION_FORM = 180
        /**
         * Codes are not in numeric order here: 180 comes before 170, and 115–118 follow the 160s,
         * so check the whole list before picking a free number.
         */
        const val ITEM_TYPE_ORDER_HEADER = 170

        const val ITEM_TYPE_ALLCONTENTS_ARCHIVE = 115

        const val ITEM_TYPE_ALLCONTENTS_BIG_CONTENT = 116
        const val ITEM_TYPE_PROFILE_BIG_CONTENT = 117

        const val ITEM_TYPE_EPG_DATE_TEXT = 118

        const val ITEM_TYPE_VIDEOS_RV = 130
        const val ITEM_TYPE_HOME_SLIDER = 110
        const val ITEM_TYPE_HOME_TRAILERS_RV = 111

        const val ITEM_TYPE_SERIES_CONTENTS_RV = 112
        const val ITEM_TYPE_SHOWS_CONTENTS_RV = 113

        const val ITEM_TYPE_SECTION_HEADER = 100
        const val ITEM_TYPE_HOME_MEMBERSHIP_PROMOTION = 101
        const val ITEM_TYPE_HOME_MY_FOLLOWINGS = 102
        const val ITEM_TYPE_HOME_MY_VIDEOS = 103
        const val ITEM_TYPE_HORIZONTAL_CONTENTS = 104

        /**
         * Ad codes run masthead, MRE, footer for each screen; EPG and live EPG have no MRE slot,
         * so each of their pairs takes two numbers rather than three.
         */
        const val ITEM_TYPE_AD_HOME_MASTHEAD = 80
        const val ITEM_TYPE_AD_HOME_MRE = 81
        const val ITEM_TYPE_AD_HOME_FOOTER = 82

        const val ITEM_TYPE_AD_SERIES_MASTHEAD = 83
        const val ITEM_TYPE_AD_SERIES_MRE = 84
        const val ITEM_TYPE_AD_SERIES_FOOTER = 85

        const val ITEM_TYPE_AD_PROGRAMMES_MASTHEAD = 86
        const val ITEM_TYPE_AD_PROGRAMMES_MRE = 87
        const val ITEM_TYPE_AD_PROGRAMMES_FOOTER = 88

        const val ITEM_TYPE_AD_EPG_MASTHEAD = 89
        const val ITEM_TYPE_AD_EPG_FOOTER = 90

        const val ITEM_TYPE_AD_LIVE_EPG_MASTHEAD = 91
        const val ITEM_TYPE_AD_LIVE_EPG_FOOTER = 92

        const val ITEM_TYPE_AD_DETAIL_MASTHEAD = 93
        const val ITEM_TYPE_AD_DETAIL_MRE = 94
        const val ITEM_TYPE_AD_DETAIL_FOOTER = 95

        const val ITEM_TYPE_VIDEO_DETAIL_MASTHEAD = 96
        const val ITEM_TYPE_VIDEO_DETAIL_MRE = 97
        const val ITEM_TYPE_VIDEO_DETAIL_FOOTER = 98
    }
}
