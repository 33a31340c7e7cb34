/*
 * Lays out the group budget screen body as one scrolling column: a lock banner, a card with the
 * budget controls, a card of recent daily usage, then trailing space. The class is built with the
 * screen's state holders and values, and its invoke runs inside composition with the scaffold's
 * inner padding. The budget card gets the State objects themselves, while the usage card gets
 * their current values read here.
 */
package com.dorvorix.digitaldetox.ui.screens.rule_groups

import android.content.Context

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.dorvorix.digitaldetox.rules.BudgetPeriod
import com.dorvorix.digitaldetox.ui.screens.feature.commitment_password.SettingsLockBannerIfNeeded

/**
 * Bundles the screen's inputs so the caller can build this once and call it like a composable; no
 * field is reassigned here.
 */
internal class GroupBudgetColumnContent(
    private val groupId: String,
    private val locked: Boolean,
    private val viewModel: GroupBudgetViewModel,
    private val periodDelegate: State<BudgetPeriod>,
    private val amountText: String,
    private val minutesDelegate: State<Int>,
    private val context: Context,
    private val lastDaysDelegate: State<List<DayUsage>?>,
) {
    @Composable
    operator fun invoke(innerPadding: PaddingValues) {


                        // Padding comes before verticalScroll, so the insets sit outside the
                        // scrolling area; spacedBy adds 12dp only between children, not at the
                        // ends.
                        Column(
                            modifier = Modifier
                                .padding(innerPadding)
                                .fillMaxSize()
                                .verticalScroll(rememberScrollState()),
                            verticalArrangement = Arrangement.spacedBy(12.dp),
                        ) {
                            SettingsLockBannerIfNeeded(groupId)

                            GroupCard {
                                // The card content is constructed, then invoked with this, the
                                // receiver scope GroupCard gives its content lambda.
                                GroupBudgetCardContent(
                                    locked,
                                    viewModel,
                                    periodDelegate,
                                    amountText,
                                    minutesDelegate,
                                    context,
                                )(this)
                            }

                            // Reading the values here makes this card recompose whenever usage,
                            // minutes or period change.
                            // Still loading (null) shows no card yet.
                            LastDaysCard(
                                lastDaysDelegate.value ?: emptyList(),
                                minutesDelegate.value,
                                periodDelegate.value,
                            )

                            // With the 12dp gap before it, this leaves 20dp below the last card.
                            Spacer(modifier = Modifier.height(8.dp))
                        }

    }
}
