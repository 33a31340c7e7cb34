package com.dorvorix.digitaldetox.ui.screens.schedule

import android.app.Application
import android.widget.Toast
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle
import com.dorvorix.digitaldetox.R
import com.dorvorix.digitaldetox.feature_types.FeatureScheduleRule
import com.dorvorix.digitaldetox.features.EmergencyBrakeFeature
import com.dorvorix.digitaldetox.rules.RuleOwners
import dagger.hilt.android.lifecycle.HiltViewModel
import java.time.DayOfWeek
import java.time.LocalTime
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Edits the schedule of a feature or rule group, whose id the screen passes as "featureId". The
 * rules keep their index while the screen shows; every change is stored at once.
 */
@HiltViewModel
class ScheduleViewModel @Inject constructor(
    application: Application,
    savedStateHandle: SavedStateHandle,
) : AndroidViewModel(application) {
    private val featureId: String = savedStateHandle["featureId"]!!

    private val _rules = MutableStateFlow(RuleOwners.schedule(featureId)?.scheduleRules?.toList() ?: emptyList())
    val rules: StateFlow<List<FeatureScheduleRule>> = _rules.asStateFlow()

    private val _editedRule = MutableStateFlow<Pair<Int, FeatureScheduleRule>?>(null)
    /** The rule the sheet edits, with its index; an index past the rules adds a new one. */
    val editedRule: StateFlow<Pair<Int, FeatureScheduleRule>?> = _editedRule.asStateFlow()

    /** Opens the sheet on [rule], or closes it with null. */
    fun setEditedRule(rule: Pair<Int, FeatureScheduleRule>?) {
        _editedRule.value = rule
    }

    /** While the emergency brake runs, the rules it protects cannot change. */
    fun isRuleSettingsAvailable(ruleIndex: Int): Boolean = !EmergencyBrakeFeature.locksSettings(featureId)

    fun isRuleDeleteAvailable(rule: FeatureScheduleRule): Boolean = !EmergencyBrakeFeature.locksSettings(featureId)

    fun onLockedAction() = toast(R.string.feature_commitmentPassword_banner_locked)

    fun onLockedByBrake(rule: FeatureScheduleRule) = toast(R.string.settings_lockedByBrake_subtitle)

    fun updateRule(ruleIndex: Int, rule: FeatureScheduleRule) =
        store(_rules.value.toMutableList().apply { if (ruleIndex < size) set(ruleIndex, rule) else add(rule) })

    fun deleteRule(ruleIndex: Int) {
        if (ruleIndex in _rules.value.indices) store(_rules.value.toMutableList().apply { removeAt(ruleIndex) })
    }

    /** Changes the rule in the sheet; it is stored on save. */
    fun updateBottomSheet(days: List<DayOfWeek>? = null, start: LocalTime? = null, end: LocalTime? = null) {
        val (index, rule) = _editedRule.value ?: return
        _editedRule.value = index to rule.copy(
            daysOfWeek = days ?: rule.daysOfWeek,
            start = start ?: rule.start,
            end = end ?: rule.end,
        )
    }

    fun onSaveClick() {
        val (index, rule) = _editedRule.value ?: return
        updateRule(index, rule)
        setEditedRule(null)
    }

    fun onDeleteClick() {
        val (index, _) = _editedRule.value ?: return
        deleteRule(index)
        setEditedRule(null)
    }

    private fun store(rules: List<FeatureScheduleRule>) {
        _rules.value = rules
        RuleOwners.schedule(featureId)?.scheduleRules = rules.toSet()
        RuleOwners.onChanged(featureId)
    }

    private fun toast(message: Int) = Toast.makeText(getApplication(), message, Toast.LENGTH_SHORT).show()
}
