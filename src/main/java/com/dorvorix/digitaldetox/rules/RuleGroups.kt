package com.dorvorix.digitaldetox.rules

import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import com.dorvorix.digitaldetox.data.DataStoreProperty
import com.dorvorix.digitaldetox.data.dataStore
import com.dorvorix.digitaldetox.data.removeKeysWithPrefix
import com.dorvorix.digitaldetox.features.CommitmentPasswordFeature
import com.dorvorix.digitaldetox.util.RulesClock
import java.security.SecureRandom
import java.time.LocalDateTime
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Owns the list of [RuleGroup]s: storing it, keeping the order, and creating and deleting groups.
 *
 * The order is stored as the comma separated list of group ids.
 *
 * @see RuleGroup
 */
object RuleGroups {
    private const val ORDER_SEPARATOR = ","
    private const val ID_PREFIX = "group_"
    const val LOCK_ID = "RuleGroups"

    /**
     * The order is the ids joined by commas. An empty string gives no groups, because blank
     * entries are filtered out when loading.
     */
    private var order by DataStoreProperty(stringPreferencesKey("ruleGroups_order"), "")
    var storeVersion by DataStoreProperty(intPreferencesKey("ruleGroups_version"), 0)

    /**
     * The list is only ever replaced as a whole, never changed in place, so unsynchronized readers
     * see either the old or the new list.
     */
    @Volatile
    private var groups: List<RuleGroup> = order.split(ORDER_SEPARATOR).filter { it.isNotBlank() }.map { RuleGroup(it) }

    /** Counts the changes of the group list, so that observers know when it changed. */
    private val _changes = MutableStateFlow(0L)
    val changes: StateFlow<Long> = _changes.asStateFlow()

    /** All groups, in the stored order. */
    val all: List<RuleGroup> get() = groups

    /** Gets the group with the given [id], or null when it does not exist. */
    operator fun get(id: String): RuleGroup? = groups.find { it.id == id }

    /**
     * Checks whether the given id belongs to a [RuleGroup].
     *
     * @return true when the id denotes a rule group.
     */
    fun isGroupId(id: String): Boolean = id.startsWith(ID_PREFIX)

    /** All groups that are enabled. */
    fun enabled(): List<RuleGroup> = groups.filter { it.isEnabled }

    /** All groups that are active at the given time. */
    fun active(atDateTime: LocalDateTime = RulesClock.now()): List<RuleGroup> =
        groups.filter { it.isActiveAt(atDateTime) }

    /**
     * Checks whether any enabled group uses the given [step].
     *
     * @return true when at least one enabled group has the step.
     */
    fun usesStep(step: Step): Boolean = groups.any { it.isEnabled && it.hasStep(step) }

    /**
     * Creates a new group with a random id and stores it at the end of the order.
     *
     * @param configure sets the name and the contents of the new group.
     *
     * @return the created group.
     */
    @Synchronized
    fun create(configure: RuleGroup.() -> Unit = {}): RuleGroup {
        val group = RuleGroup(newId())
        // The group is configured and normalized before it is added, so the list never holds an
        // unnormalized group.
        group.configure()
        group.normalize()

        groups = groups + group
        // The stored order is rewritten after every change, so that after a restart the groups
        // load in the same order.
        order = groups.joinToString(ORDER_SEPARATOR) { it.id }

        return group
    }

    /**
     * Deletes the group with the given [id].
     */
    @Synchronized
    fun delete(id: String) {
        // An unknown id returns early, without touching the store or notifying anyone.
        if (groups.none { it.id == id }) return

        groups = groups.filter { it.id != id }
        order = groups.joinToString(ORDER_SEPARATOR) { it.id }

        // Removes everything else stored for the group, including the store values prefixed
        // with its id.
        GroupBudgets.forget(id)
        CommitmentPasswordFeature.forgetLockable(id)
        // The trailing underscore limits removal to keys of this group. For example,
        // "group_1a2b3c4d_" does not match keys of another id that only starts the same way.
        removeKeysWithPrefix(dataStore, "${id}_")

        onChanged()
    }

    /**
     * Gets a group name that is not used by any other group yet.
     *
     * @param name the desired name.
     *
     * @return the desired name, or it with a number appended when a group already uses it.
     */
    fun uniqueName(name: String): String {
        val used = groups.map { it.name }.toSet()
        if (name !in used) return name

        var number = 2
        // If "Work" and "Work 2" are taken, this returns "Work 3".
        while ("$name $number" in used) number++
        return "$name $number"
    }

    /** Normalizes all groups, counts the change and notifies [Rules] after the group list changed. */
    fun onChanged() {
        // All groups are normalized before the change is counted and Rules is told.
        groups.forEach { it.normalize() }

        _changes.update { it + 1 }
        Rules.onGroupsChanged()
    }

    private fun newId(): String {
        val random = SecureRandom()
        while (true) {
            // The id is 8 random hex digits, for example "group_" followed by "3fa09c1e", giving
            // 16^8 (about 4.3 billion) values. The loop draws again on a collision.
            val id = ID_PREFIX + (1..8).map { "0123456789abcdef"[random.nextInt(16)] }.joinToString("")
            if (groups.none { it.id == id }) return id
        }
    }
}
