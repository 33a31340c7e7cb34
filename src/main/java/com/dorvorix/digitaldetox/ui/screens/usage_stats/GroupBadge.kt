/*
 * Pairs a group's id and display name with its Step value.
 */
package com.dorvorix.digitaldetox.ui.screens.usage_stats

import com.dorvorix.digitaldetox.rules.Step

data class GroupBadge(
    val groupId: String,
    val name: String,
    val step: Step,
)
