package com.dorvorix.digitaldetox.ui.screens.rule_groups

import android.content.Context
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import com.dorvorix.digitaldetox.R
import com.dorvorix.digitaldetox.rules.RuleGroup
import java.util.Locale

/**
 * Builds the sentence that describes a rule group as it stands right now. Every value in it is a
 * link that reports its [SentencePart] when tapped.
 */
internal object GroupSentence {
    /**
     * The two text lines of a group: [GroupSentenceText.main] is the sentence itself;
     * [GroupSentenceText.steps] details what happens, and is `null` only when the group covers nothing.
     */
    fun build(
        context: Context,
        group: RuleGroup,
        linkStyle: SpanStyle,
        onPart: (SentencePart) -> Unit,
    ): GroupSentenceText {
        // One router serves both lines, so every link reports its part to the same callback.
        val links = Links(linkStyle, onPart)
        val scope = GroupTexts.scope(context, group)
            ?: return GroupSentenceText(
                // Nothing selected: the sentence collapses to its empty shape, with the scope
                // slot read as a gap rather than a default subject that was never chosen.
                render(links, Template(
                    context.getString(R.string.ruleGroups_sentence_empty),
                    mapOf(SentencePart.SCOPE to context.getString(R.string.ruleGroups_scope_nothingYet)),
                )),
                steps = null,
            )

        val (subject, count) = scope
        val schedule = GroupTexts.schedule(context, group.scheduleRules)
        val scheduleJoin = schedule?.let { context.getString(R.string.ruleGroups_sentence_scheduleJoin, it) }
        // Both sentence shapes render against the same step values; the renderer skips a part left empty.
        val values = stepValues(context, group)
        return if (group.hasBudget) {
            val main = Template(
                context.resources.getQuantityString(R.plurals.ruleGroups_sentence_budget, count),
                values + mapOf(
                    SentencePart.SCOPE to subject,
                    SentencePart.BUDGET to (GroupTexts.budget(context, group) ?: ""),
                    SentencePart.SCHEDULE to (schedule ?: ""),
                ),
                scheduleJoin,
            )
            // Each step is its own template, rendered after the sentence and joined with single
            // spaces.
            val reaction = stepsWithBudget(context, group, count).map { Template(it, values) }
            GroupSentenceText(render(links, main), render(links, *reaction.toTypedArray()))
        } else {
            val reaction = stepsWithoutBudget(context, group, count)
            // Without a budget the steps themselves take its place in the sentence; when there are
            // real steps, their own tokens are expanded instead of the whole phrase becoming one link.
            val main = Template(
                context.resources.getQuantityString(R.plurals.ruleGroups_sentence_noBudget, count),
                values + mapOf(
                    SentencePart.SCOPE to subject,
                    SentencePart.STEPS to (reaction ?: context.resources
                        .getQuantityString(R.plurals.ruleGroups_steps_nothingYet, count)),
                    SentencePart.SCHEDULE to (schedule ?: ""),
                ),
                scheduleJoin,
                if (reaction != null) setOf(SentencePart.STEPS) else emptySet(),
            )
            // Only BUDGET is bound here, so any other token in these strings renders as nothing.
            val detail = Template(
                context.getString(
                    if (reaction != null) R.string.ruleGroups_noBudget_withSteps else R.string.ruleGroups_noBudget,
                ),
                mapOf(SentencePart.BUDGET to context.getString(R.string.ruleGroups_noBudget_value)),
            )
            GroupSentenceText(render(links, main), render(links, detail))
        }
    }

    /**
     * Locking and waiting only count when the group can actually hold something back.
     */
    private val RuleGroup.holdsBack get() = canHoldBackApps || reachesWebsites
    private val RuleGroup.locksHere get() = locks && holdsBack
    private val RuleGroup.waitsHere get() = waits && holdsBack

    /** The values of the step tokens, shared by both sentence shapes. */
    private fun stepValues(context: Context, group: RuleGroup): Map<SentencePart, String> = buildMap {
        if (group.waitsHere) put(SentencePart.WAIT, GroupTexts.seconds(context, group.waitBeforeOpeningMs))
        // A grey-out from the start has no delay, so it gets no GRAY value and that token
        // disappears.
        if (group.grays && !group.graysFromStart) put(SentencePart.GRAY, GroupTexts.minutes(context, group.grayAfterMs))
        if (group.breaksScrolling) put(SentencePart.SCROLL, GroupTexts.minutes(context, group.scrollBreakAfterMs))
        // This is a fallback only. In the no-budget sentence the map added after `+` replaces it,
        // because the right-hand entry wins.
        put(SentencePart.STEPS, context.getString(R.string.ruleGroups_steps_nothingHappens))
    }

    /** The step sentences of a group with a budget, in the order they are shown. */
    private fun stepsWithBudget(
        context: Context,
        group: RuleGroup,
        count: Int,
    ): List<String> {
        val res = context.resources
        return buildList {
            // Steps that do not depend on the budget lead the list.
            if (group.waitsHere) add(context.getString(R.string.ruleGroups_before_wait))
            if (group.grays && group.graysFromStart) add(context.getString(R.string.ruleGroups_before_grayAlways))
            if (group.breaksScrolling) add(context.getString(R.string.ruleGroups_before_scroll))
            val delayedGray = group.grays && !group.graysFromStart
            // A delayed grey-out either starts while the budget still lasts, or not before it is spent.
            val lateGray = delayedGray && group.grayAfterMs < group.budgetMs
            val midGray = delayedGray && group.grayAfterMs >= group.budgetMs
            when {
                // The first matching branch wins, so a lock hides a grey-out that only starts once
                // the budget is spent.
                lateGray && group.locksHere -> add(res.getQuantityString(R.plurals.ruleGroups_after_grayFromThenLock, count))
                lateGray -> add(res.getQuantityString(R.plurals.ruleGroups_after_grayFrom, count))
                group.locksHere -> add(res.getQuantityString(R.plurals.ruleGroups_after_lock, count))
                midGray -> add(res.getQuantityString(R.plurals.ruleGroups_after_gray, count))
            }
            // A grey-out during the budget with no lock still ends with the line saying nothing
            // follows. A lock or a later grey-out already says what follows.
            if (!group.locksHere && !midGray) add(context.getString(R.string.ruleGroups_after_nothing))
        }
    }

    /** The steps of a group without a budget joined into one phrase, or `null` when there are none. */
    private fun stepsWithoutBudget(
        context: Context,
        group: RuleGroup,
        count: Int,
    ): String? {
        val res = context.resources
        val steps = buildList {
            if (group.waitsHere) add(res.getQuantityString(R.plurals.ruleGroups_steps_wait, count))
            if (group.grays) add(res.getQuantityString(R.plurals.ruleGroups_steps_gray, count))
            if (group.breaksScrolling) add(res.getQuantityString(R.plurals.ruleGroups_steps_scroll, count))
            if (group.locksHere) add(res.getQuantityString(R.plurals.ruleGroups_steps_lock, count))
        }
        // An empty list becomes null, and the caller then shows the "nothing yet" phrase instead.
        return steps.takeIf { it.isNotEmpty() }?.let(GroupTexts::joinNatural)
    }

    /**
     * One click router per sentence: turns each linked part into a [LinkAnnotation] in the same
     * style that reports the part when tapped.
     */
    private class Links(
        val style: SpanStyle,
        val onPart: (SentencePart) -> Unit,
    ) {
        fun link(builder: AnnotatedString.Builder, part: SentencePart, text: String) {
            val index = builder.pushLink(
                LinkAnnotation.Clickable(part.name, TextLinkStyles(style)) { onPart(part) },
            )
            // Popping in finally keeps the builder's link nesting balanced even if the append
            // throws.
            try {
                builder.append(text)
            } finally {
                builder.pop(index)
            }
        }
    }

    /** A template fragment whose `{part}` tokens turn into links, or are expanded in place when in [plain]. */
    private class Template(
        val template: String,
        val parts: Map<SentencePart, String>,
        val scheduleJoin: String? = null,
        val plain: Set<SentencePart> = emptySet(),
    ) {
        fun appendTo(builder: AnnotatedString.Builder, links: Links) = appendTokens(builder, links, template)

        private fun appendTokens(builder: AnnotatedString.Builder, links: Links, text: String) {
            var cursor = 0
            TOKENS.findAll(text).forEach { token ->
                builder.append(text.substring(cursor, token.range.first))
                // The index just after the token, where the next literal run starts.
                cursor = token.range.last + 1
                // Every name in TOKENS must match a SentencePart constant once uppercased, or
                // valueOf throws. Locale.ROOT keeps this independent of the device locale, where
                // Turkish would turn "wait" into "WAİT".
                val part = SentencePart.valueOf(token.groupValues[1].uppercase(Locale.ROOT))
                // A missing or empty value drops its token; the cursor has already moved past it,
                // so only the surrounding text remains.
                val word = parts[part]?.ifEmpty { return@forEach } ?: return@forEach
                when {
                    part == SentencePart.SCHEDULE -> {
                        // The schedule's lead-in goes in front of the link, not inside it.
                        val join = scheduleJoin ?: word
                        // Only the text before the schedule inside the join is kept. If the join
                        // does not contain the schedule, indexOf gives -1, which is clamped to 0,
                        // so no lead-in is written. Without a join, the lead-in is empty.
                        builder.append(join.substring(0, join.indexOf(word).coerceAtLeast(0)))
                        links.link(builder, part, word)
                    }
                    // A value that is itself a template opens up: its tokens become links of their own.
                    part in plain || TOKENS.containsMatchIn(word) ->
                        appendTokens(builder, links, word)
                    else -> links.link(builder, part, word)
                }
            }
            // Text after the last token, or the whole string when there are no tokens.
            builder.append(text.substring(cursor))
        }
    }

    private fun render(links: Links, vararg templates: Template): AnnotatedString = buildAnnotatedString {
        templates.forEachIndexed { index, template ->
            if (index > 0) append(" ")
            template.appendTo(this, links)
        }
    }

    private val TOKENS = Regex("\\{(scope|budget|schedule|steps|wait|gray|scroll)\\}")
}
