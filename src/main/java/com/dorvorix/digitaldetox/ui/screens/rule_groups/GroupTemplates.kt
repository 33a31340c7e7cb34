/*
 * Builds pre-filled rule-group drafts from a fixed set of templates, matching the device's
 * installed apps against the KnownApps classifiers and picking site entries from Websites. draft
 * copies a single base draft and overrides only the fields each template sets, so any field it
 * leaves alone keeps the base value. description fills the two schedule templates' text with the
 * start and end of their preset's first rule, and websiteSuggestions lists the site entries to
 * offer per template. The gray-essentials template resolves the default dialer and SMS apps,
 * camera and maps handlers, and known messenger and clock lists, then keeps only installed
 * packages.
 */
package com.dorvorix.digitaldetox.ui.screens.rule_groups

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.MediaStore
import android.provider.Telephony
import android.telecom.TelecomManager

import com.dorvorix.digitaldetox.feature_types.AppExceptionListType
import com.dorvorix.digitaldetox.features.BreakDoomScrollingFeature
import com.dorvorix.digitaldetox.rules.BudgetPeriod
import com.dorvorix.digitaldetox.util.KnownApps
import com.dorvorix.digitaldetox.util.RankedAppRow
import com.dorvorix.digitaldetox.websites.WebsiteCollection
import com.dorvorix.digitaldetox.websites.Websites

import java.util.concurrent.TimeUnit

/**
 * Turns a [GroupTemplate] into a concrete [GroupDraft], given the apps installed on this device.
 */
object GroupTemplates {

  /**
   * The when below has no else branch, so a new GroupTemplate value won't compile until it gets a
   * branch here; for example VIDEOS_AND_GAMES keeps the base scrollBreakAfterMs of -1 and waitMs
   * of 0 because it doesn't set them.
   */
  fun draft(context: Context, template: GroupTemplate, installed: List<RankedAppRow>): GroupDraft {
    val base = GroupDraft(
        template = template,
        name = context.getString(template.titleRes),
        listType = AppExceptionListType.ONLY_LIST,
        apps = emptySet(),
        websites = emptySet(),
        budgetMs = -1L,
        period = BudgetPeriod.DAY,
        waitMs = 0L,
        grayAfterMs = -1L,
        scrollBreakAfterMs = -1L,
        locks = false,
        schedule = SchedulePreset.ALWAYS,
    )
    return when (template) {
      GroupTemplate.EMPTY -> base.copy(name = "")
      // minutes(30L) gives 1,800,000 ms of budget and minutes(20L) gives 1,200,000 ms before
      // graying, so graying starts ten minutes before the budget runs out.
      GroupTemplate.FEEDS -> base.copy(
          apps = pick(installed) { it.isFeed() || it.isNews() },
          websites = setOf(social, site("youtube.com/shorts")),
          budgetMs = minutes(30L),
          grayAfterMs = minutes(20L),
          scrollBreakAfterMs = BreakDoomScrollingFeature.defaultTimeUntilWarningMs,
          locks = true,
      )
      GroupTemplate.VIDEOS_AND_GAMES -> base.copy(
          apps = pick(installed) { it.isStreaming() || it.isGame() },
          websites = setOf(video),
          budgetMs = minutes(60L),
          grayAfterMs = minutes(45L),
          locks = true,
      )
      // SHOPPING is the only template that sets waitMs; every other template keeps the base 0.
      GroupTemplate.SHOPPING -> base.copy(
          apps = pick(installed) { it.isShop() },
          websites = setOf(collection(WebsiteCollection.SHOPPING)),
          budgetMs = minutes(30L),
          waitMs = DefaultWaitMs,
          locks = true,
      )
      // Sets only apps, websites and locks, so budgetMs and grayAfterMs stay at the base -1.
      GroupTemplate.GAMBLING_AND_PORN -> base.copy(
          apps = pick(installed) { it.isBetting() },
          websites = setOf(collection(WebsiteCollection.GAMBLING), collection(WebsiteCollection.ADULT)),
          locks = true,
      )
      GroupTemplate.NIGHTS_OFF -> base.copy(
          apps = pick(installed) { it.isFeed() || it.isNews() || it.isStreaming() || it.isGame() },
          websites = setOf(social, video),
          locks = true,
          schedule = SchedulePreset.NIGHTS,
      )
      GroupTemplate.WORK_HOURS -> base.copy(
          apps = pick(installed) {
            it.isFeed() || it.isNews() || it.isStreaming() || it.isGame() || it.isShop()
          },
          websites = setOf(social, video),
          locks = true,
          schedule = SchedulePreset.WORK_HOURS,
      )
      // The list type flips to NOT_LIST here, so the apps set holds the essentials rather than the
      // apps being targeted.
      GroupTemplate.GRAY_ESSENTIALS -> base.copy(
          listType = AppExceptionListType.NOT_LIST,
          apps = essentials(context, installed),
          // Gray from the start, as the template promises.
          grayAfterMs = 0L,
      )
    }
  }

  /** The description to seed a template-backed draft with. */
  fun description(context: Context, template: GroupTemplate): String = when (template) {
    GroupTemplate.NIGHTS_OFF -> {
      // first() throws on a preset with no rules. The shown times come from its first rule, so
      // they track the preset.
      val r = SchedulePreset.NIGHTS.rules().first()
      context.getString(template.descriptionRes, GroupTexts.time(r.start), GroupTexts.time(r.end))
    }
    GroupTemplate.WORK_HOURS -> {
      // Same pattern as NIGHTS_OFF, reading the first rule of the WORK_HOURS preset.
      val r = SchedulePreset.WORK_HOURS.rules().first()
      context.getString(template.descriptionRes, GroupTexts.time(r.start), GroupTexts.time(r.end))
    }
    else -> context.getString(template.descriptionRes)
  }

  /** Site suggestions worth offering for the template. */
  fun websiteSuggestions(template: GroupTemplate): List<String> = when (template) {
    // Entries built with site() are resolved on every call, and an entry Websites can't resolve
    // throws instead of being left out.
    GroupTemplate.EMPTY -> listOf(social, video, site("youtube.com"), site("news.google.com"))
    GroupTemplate.FEEDS -> listOf(
      social,
      site("youtube.com/shorts"),
      site("instagram.com/reels"),
      site("youtube.com"),
      site("news.google.com"))
    GroupTemplate.VIDEOS_AND_GAMES -> listOf(video)
    GroupTemplate.SHOPPING -> listOf(collection(WebsiteCollection.SHOPPING))
    GroupTemplate.GAMBLING_AND_PORN ->
      listOf(collection(WebsiteCollection.GAMBLING), collection(WebsiteCollection.ADULT))
    GroupTemplate.NIGHTS_OFF, GroupTemplate.WORK_HOURS -> listOf(social, video)
    GroupTemplate.GRAY_ESSENTIALS -> listOf(site("maps.google.com"), site("wikipedia.org"))
  }

  private fun RankedAppRow.isFeed() = KnownApps.isFeed(packageName, osCategory)

  private fun RankedAppRow.isStreaming() = KnownApps.isStreaming(packageName, osCategory)

  private fun RankedAppRow.isNews() = KnownApps.isNews(packageName, osCategory)

  private fun RankedAppRow.isShop() = KnownApps.isShop(packageName)

  private fun RankedAppRow.isGame() = KnownApps.isGame(packageName, osCategory)

  private fun RankedAppRow.isBetting() = KnownApps.isBetting(packageName)

  /**
   * Collecting into a set drops duplicate package names, and an empty installed list or a
   * predicate that matches nothing gives an empty set.
   */
  private fun pick(installed: List<RankedAppRow>, keep: (RankedAppRow) -> Boolean): Set<String> =
    installed.filter(keep).mapTo(mutableSetOf()) { it.packageName }

  /** Resolves a site entry, failing on input that isn't a site. */
  private fun site(name: String): String =
    requireNotNull(Websites.siteEntry(name)) { "not a site: $name" }

  private fun collection(collection: WebsiteCollection) = Websites.collectionEntry(collection)

  /**
   * A getter rather than a stored value, so the collection entry is looked up again on each
   * access.
   */
  private val social get() = collection(WebsiteCollection.SOCIAL)

  private val video get() = collection(WebsiteCollection.VIDEO)

  /**
   * Converts minutes to milliseconds, e.g. 45 becomes 2,700,000.
   */
  private fun minutes(value: Long) = TimeUnit.MINUTES.toMillis(value)

  /**
   * Apps a person still has to reach: the default dialer and SMS apps, camera and maps apps,
   * messengers, clocks and calendars, kept only if installed.
   */
  private fun essentials(context: Context, installed: List<RankedAppRow>): Set<String> {
    val pm = context.packageManager
    // A set gives quick lookups for the final filter, while packages missing from the ranked list
    // can still pass through the PackageManager check.
    val installedSet = installed.mapTo(mutableSetOf()) { it.packageName }
    val keep = mutableSetOf<String>()

    // runCatching swallows any exception thrown while reading the default dialer, and a missing
    // service or a null package adds nothing, so the other sources still run.
    runCatching { context.getSystemService(TelecomManager::class.java)?.defaultDialerPackage }
      .onSuccess { pkg -> pkg?.let(keep::add) }
    runCatching { Telephony.Sms.getDefaultSmsPackage(context) }.onSuccess { pkg ->
      pkg?.let(keep::add)
    }

    // Camera and maps apps, whichever the platform resolves.
    listOf(
        Intent(MediaStore.ACTION_IMAGE_CAPTURE),
        Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=home")),
    )
        .forEach { intent ->
          runCatching {
            // Every activity that resolves the intent adds its package, so several camera or maps
            // apps can all be kept, and a failing query only skips that intent.
            pm.queryIntentActivities(intent, 0).mapTo(keep) { resolved -> resolved.activityInfo.packageName }
          }
        }

    // These known lists are added without checking first; the installed filter below removes any
    // that aren't present.
    keep += KnownApps.messengers
    keep += KnownApps.clocksAndCalendars

    // Keeps only packages that are actually installed.
    return keep.filterTo(mutableSetOf()) { it in installedSet || pm.isInstalled(it) }
  }

  /**
   * getApplicationInfo throws when the package isn't found, and runCatching turns that, or any
   * other failure, into false.
   */
  private fun PackageManager.isInstalled(packageName: String): Boolean =
    runCatching { getApplicationInfo(packageName, 0); true }.getOrDefault(false)
}
