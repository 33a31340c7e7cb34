package com.dorvorix.digitaldetox.ui.screens.rule_groups

import android.app.Application
import androidx.compose.runtime.Composable
import androidx.core.os.bundleOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle
import com.dorvorix.digitaldetox.feature_types.NeedsPermissionsFeature
import com.dorvorix.digitaldetox.features.BreakDoomScrollingFeature
import com.dorvorix.digitaldetox.rules.RuleGroup
import com.dorvorix.digitaldetox.rules.RuleGroups
import com.dorvorix.digitaldetox.rules.Step
import dagger.hilt.android.lifecycle.HiltViewModel
import dev.olshevski.navigation.reimagined.hilt.hiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import java.util.concurrent.TimeUnit

/**
 * Delay set when the WAIT step is switched on: 10 seconds, i.e. 10,000 ms.
 */
val DefaultWaitMs = TimeUnit.SECONDS.toMillis(10)

/** Edits one rule group by id; every change is applied to [RuleGroups] immediately. */
@HiltViewModel
class RuleGroupViewModel @Inject constructor(
	application: Application,
	savedStateHandle: SavedStateHandle,
) : AndroidViewModel(application) {
	// Supplied by withGroupId through defaultArguments; the !! throws if the key is absent.
	val groupId: String = savedStateHandle.get<String>("groupId")!!

	/** Bumped on every edit or deletion so the UI re-reads [group]. */
	private val _version = MutableStateFlow(0)
	val version: StateFlow<Int> = _version

	val group get() = RuleGroups.get(groupId)

	fun setEnabled(enabled: Boolean) = edit { it.isEnabled = enabled }

	fun rename(name: String) = edit { it.name = name.trim() }

	fun delete() {
		RuleGroups.delete(groupId)
		// Bumped after deletion so the UI re-reads group, which can now be null.
		_version.update { it + 1 }
	}

	/**
	 * Toggles one step. When the step is turned on and its feature still lacks permissions,
	 * returns that feature; otherwise returns null.
	 */
	fun setStep(step: Step, on: Boolean): NeedsPermissionsFeature? {
		edit {
			when (step) {
				// Switching a step off stores 0 for the wait and -1 for the gray and scroll
				// delays.
				Step.WAIT -> it.waitBeforeOpeningMs = if (on) DefaultWaitMs else 0
				Step.GRAY -> it.grayAfterMs = if (on) defaultGrayAfterMs(it) else -1
				Step.SCROLL_BREAK -> it.scrollBreakAfterMs = if (on) BreakDoomScrollingFeature.defaultTimeUntilWarningMs else -1
				Step.LOCK -> it.locks = on
			}
		}
		// Permissions only matter when a step is switched on.
		if (!on) return null
		val feature = step.feature as? NeedsPermissionsFeature ?: return null
		// Non-null only while the feature's permissions are missing, so the caller can ask for
		// them.
		return feature.takeIf { !it.hasPermissions(getApplication()) }
	}

	/** The default gray-out delay for the group's budget. */
	private fun defaultGrayAfterMs(group: RuleGroup) = RuleGroup.defaultGrayAfterMs(group.budgetMs)

	fun setWaitMs(ms: Long) = edit { it.waitBeforeOpeningMs = ms }
	fun setGrayAfterMs(ms: Long) = edit { it.grayAfterMs = ms }
	fun setScrollBreakAfterMs(ms: Long) = edit { it.scrollBreakAfterMs = ms }

	private fun edit(change: (RuleGroup) -> Unit) {
		// Unknown or deleted group: nothing changes and version is not bumped.
		val group = group ?: return
		change(group)
		// Normalize before onChanged so the change is reported only after normalize has run; the
		// version bump comes last.
		group.normalize()
		RuleGroups.onChanged()
		_version.update { it + 1 }
	}

	companion object {
		/** Get this screen's view model for a rule group. */
		@Composable
		fun withGroupId(groupId: String) = hiltViewModel<RuleGroupViewModel>(
			defaultArguments = bundleOf("groupId" to groupId),
		)
	}
}
