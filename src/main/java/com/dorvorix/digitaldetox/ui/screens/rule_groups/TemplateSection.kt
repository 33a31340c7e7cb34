/*
 * Three template sections, each holding only the string resource id of its title, marked with
 * @StringRes.
 */
package com.dorvorix.digitaldetox.ui.screens.rule_groups

import androidx.annotation.StringRes
import com.dorvorix.digitaldetox.R

enum class TemplateSection(@StringRes val titleRes: Int) {
	WHAT(R.string.ruleGroups_templates_what),
	WHEN(R.string.ruleGroups_templates_when),
	PHONE(R.string.ruleGroups_templates_phone),
}
