/*
 * Each constant bundles the lookup id, a title string resource, the asset path of its website
 * list, two boolean flags and an optional string resource for its source. Code that holds only an
 * id turns it back into a constant through byId.
 */
package com.dorvorix.digitaldetox.websites

import androidx.annotation.StringRes
import com.dorvorix.digitaldetox.R

/**
 * A predefined collection of websites, whose list is stored in an asset file.
 */
enum class WebsiteCollection(
    val id: String,
    @StringRes val title: Int,
    val asset: String,
    val named: Boolean,
    val advanced: Boolean,
    @StringRes val source: Int? = null,
) {
    /**
     * No source is passed here or for VIDEO, so source stays null.
     */
    SOCIAL(
        "social",
        R.string.websites_collection_social,
        "websites/social.txt",
        named = true,
        advanced = false,
    ),
    VIDEO(
        "video",
        R.string.websites_collection_video,
        "websites/video.txt",
        named = true,
        advanced = false,
    ),
    /**
     * The last argument is positional but sits in source's slot, so it fills source.
     */
    SHOPPING(
        "shopping",
        R.string.websites_collection_shopping,
        "websites/shopping.txt",
        named = true,
        advanced = false,
        R.string.websites_source_ut1,
    ),
    DATING(
        "dating",
        R.string.websites_collection_dating,
        "websites/dating.txt",
        named = true,
        advanced = false,
        R.string.websites_source_ut1,
    ),
    /**
     * ADULT and GAMBLING are the only constants with named false and advanced true.
     */
    ADULT(
        "adult",
        R.string.websites_collection_adult,
        "websites/adult.txt",
        named = false,
        advanced = true,
        R.string.websites_source_stevenBlack,
    ),
    GAMBLING(
        "gambling",
        R.string.websites_collection_gambling,
        "websites/gambling.txt",
        named = false,
        advanced = true,
        R.string.websites_source_stevenBlackAndUt1,
    ),

    ;

    companion object {
        /**
         * Case-sensitive scan; an unknown id yields null.
         */
        fun byId(id: String): WebsiteCollection? = entries.firstOrNull { it.id == id }
    }
}
