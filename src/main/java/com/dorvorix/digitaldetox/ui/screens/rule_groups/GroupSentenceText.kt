package com.dorvorix.digitaldetox.ui.screens.rule_groups

import androidx.compose.ui.text.AnnotatedString

/**
 * The two texts built for a group: the sentence and the line that details its steps, or `null`
 * when the group covers nothing.
 */
internal class GroupSentenceText(
    val main: AnnotatedString,
    val steps: AnnotatedString?,
)
