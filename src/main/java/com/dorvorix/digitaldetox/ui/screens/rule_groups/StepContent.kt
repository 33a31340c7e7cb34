package com.dorvorix.digitaldetox.ui.screens.rule_groups

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

/** Content of the flow's animated container: the composable for the current step. */
internal class StepContent(
    private val viewModel: NewRuleGroupViewModel,
    private val draftDelegate: State<GroupDraft?>,
) : @Composable AnimatedContentScope.(NewGroupStep) -> Unit {
    @Composable
    override fun invoke(
        scope: AnimatedContentScope,
        current: NewGroupStep,
    ) {
        when (current) {
            // remember keeps one ChooseTemplateRef per view model, so TemplateStep gets a stable
            // callback.
            NewGroupStep.TEMPLATE ->
                TemplateStep(
                    remember(viewModel) { ChooseTemplateRef(viewModel) },
                )
            NewGroupStep.WHAT -> WhatStep(viewModel)
            NewGroupStep.HOW -> {
                // The draft is read only inside this branch, so only the HOW step observes draft
                // changes.
                val draft = draftDelegate.value
                // Without a draft the `HOW` step shows nothing.
                if (draft != null) HowStep(draft, viewModel)
            }
        }
    }
}
