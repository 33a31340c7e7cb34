package com.dorvorix.digitaldetox.util

import android.content.pm.ApplicationInfo

/** The category of a well-known app, or null for any other. */
fun knownCategoryOf(packageName: String): KnownAppCategory? = KnownApps.categories[packageName]

/** Well-known apps, for suggesting what a group may cover. */
object KnownApps {
    internal val categories: Map<String, KnownAppCategory> = buildMap {
        fun add(category: KnownAppCategory, vararg packages: String) = packages.forEach { put(it, category) }
        add(
            KnownAppCategory.SOCIAL,
            "com.instagram.android", "com.instagram.barcelona", "com.facebook.katana", "com.facebook.lite",
            "com.twitter.android", "com.zhiliaoapp.musically", "com.ss.android.ugc.trill", "com.snapchat.android",
            "com.reddit.frontpage", "com.pinterest", "com.linkedin.android", "com.tumblr",
            "org.joinmastodon.android", "com.bereal.ft", "com.vkontakte.android",
        )
        add(
            KnownAppCategory.VIDEO,
            "com.google.android.youtube", "com.netflix.mediaclient", "com.amazon.avod.thirdpartyclient",
            "com.disney.disneyplus", "tv.twitch.android.app", "com.google.android.apps.youtube.kids",
        )
        add(
            KnownAppCategory.MUSIC,
            "com.spotify.music", "com.google.android.apps.youtube.music", "deezer.android.app",
            "com.soundcloud.android",
        )
        add(
            KnownAppCategory.SHOPPING,
            "com.amazon.mShop.android.shopping", "com.ebay.mobile", "com.einnovation.temu", "com.zzkko",
            "com.alibaba.aliexpresshd", "com.etsy.android",
        )
        add(KnownAppCategory.DATING, "com.tinder", "com.bumble.app", "co.hinge.app", "com.okcupid.okcupid")
        add(KnownAppCategory.TRAVEL, "com.booking", "com.airbnb.android")
        add(KnownAppCategory.WORKOUT, "com.strava", "com.nike.plusgps")
    }

    private val news = setOf(
        "com.google.android.apps.magazines", "flipboard.app", "com.microsoft.amp.apps.bingnews",
        "bbc.mobile.news.ww", "com.nytimes.android",
    )

    private val betting = setOf(
        "com.bet365.sportsbook", "com.draftkings.sportsbook", "com.fanduel.sportsbook", "com.betfair.sportsbook",
    )

    val messengers: Collection<String> = listOf(
        "com.whatsapp", "org.telegram.messenger", "org.thoughtcrime.securesms", "com.facebook.orca",
        "com.google.android.apps.messaging", "com.samsung.android.messaging",
    )

    val clocksAndCalendars: Collection<String> = listOf(
        "com.google.android.deskclock", "com.android.deskclock", "com.sec.android.app.clockpackage",
        "com.google.android.calendar", "com.android.calendar", "com.samsung.android.calendar",
    )

    fun isFeed(packageName: String, osCategory: Int) =
        categories[packageName] == KnownAppCategory.SOCIAL || osCategory == ApplicationInfo.CATEGORY_SOCIAL

    fun isStreaming(packageName: String, osCategory: Int) =
        categories[packageName] == KnownAppCategory.VIDEO || osCategory == ApplicationInfo.CATEGORY_VIDEO

    fun isNews(packageName: String, osCategory: Int) = packageName in news || osCategory == ApplicationInfo.CATEGORY_NEWS

    fun isGame(packageName: String, osCategory: Int) = osCategory == ApplicationInfo.CATEGORY_GAME

    fun isShop(packageName: String) = categories[packageName] == KnownAppCategory.SHOPPING

    fun isBetting(packageName: String) = packageName in betting
}
