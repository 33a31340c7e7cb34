/*
 * Checks schedules that run past midnight, the next change of a set of schedule rules, and how app
 * and website entries in a feature's exception list decide what the feature covers.
 */
package com.dorvorix.digitaldetox.feature_types

import androidx.datastore.preferences.core.edit
import com.dorvorix.digitaldetox.data.dataStore
import com.dorvorix.digitaldetox.websites.Websites
import java.time.DayOfWeek
import java.time.LocalDateTime
import java.time.LocalTime
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The schedules and the app and website lists that features and rule groups are built on. */
@RunWith(RobolectricTestRunner::class)
class FeatureTypesTest {

    @Test
    fun scheduleRunsPastMidnightAndNamesItsNextChange() {
        val owner = SupportsScheduleFeature.Impl("test")
        owner.scheduleRules = setOf(FeatureScheduleRule(listOf(DayOfWeek.MONDAY), LocalTime.of(22, 0), LocalTime.of(6, 0)))
        // A second Impl with the same id reads the rules back, so they are stored under that id
        // and not in the object.
        val nights = SupportsScheduleFeature.Impl("test").scheduleRules
        // 1 January 2024 is a Monday. At 21:00 the 22:00 start is still ahead, Tuesday 03:00 is
        // inside the night, and Wednesday 03:00 is not, since only Monday starts a night. The next
        // changes are Monday 22:00 and then Tuesday 06:00.
        val monday = LocalDateTime.of(2024, 1, 1, 21, 0)
        assertFalse(owner.isScheduled(monday))
        assertTrue(owner.isScheduled(monday.plusHours(6)))
        assertFalse(owner.isScheduled(monday.plusDays(1).plusHours(6)))
        assertEquals(monday.plusHours(1), nextTransitionAfter(nights, monday))
        assertEquals(monday.plusHours(9), nextTransitionAfter(nights, monday.plusHours(1)))
        // Two whole days in a row change only where they end.
        val weekend = setOf(FeatureScheduleRule(listOf(DayOfWeek.SATURDAY, DayOfWeek.SUNDAY), LocalTime.MIDNIGHT, LocalTime.MIDNIGHT))
        // 6 January 2024 is a Saturday, and the next change is Monday 8 January at midnight, where
        // Sunday's rule ends.
        assertEquals(LocalDateTime.of(2024, 1, 8, 0, 0), nextTransitionAfter(weekend, LocalDateTime.of(2024, 1, 6, 12, 0)))
    }

    @Test
    fun websiteEntriesCoverTheirPagesByListType() {
        runBlocking { dataStore.edit { it.clear() } }
        val list = SupportsAppExceptionsFeature.Impl("test", AppExceptionListType.ONLY_LIST)
        val shorts = Websites.siteEntry("https://www.youtube.com/shorts")!!
        list.appExceptions = setOf(shorts, "com.example.feed")

        assertEquals("site:youtube.com/shorts", shorts)
        assertEquals(listOf("com.example.feed"), Websites.appsOf(list.appExceptions))
        // The site entry covers subdomains such as m.youtube.com and pages below /shorts, but not
        // other paths on the same site.
        assertTrue(Websites.covers(list, "m.youtube.com/shorts/abc"))
        assertFalse(Websites.covers(list, "youtube.com/watch"))
        assertFalse(list.appliesTo("com.example.other"))

        // Listing a site as an exception covers every other one.
        list.websiteListType = AppExceptionListType.NOT_LIST
        assertFalse(Websites.covers(list, "youtube.com/shorts/abc"))
        assertTrue(Websites.covers(list, "example.org"))
        assertTrue(list.appliesTo("com.example.feed"))
    }
}
