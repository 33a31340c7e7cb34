/*
 * Seven plain constants with no fields, declared in a fixed order.
 */
package com.dorvorix.digitaldetox.ui.screens.rule_groups

enum class SentencePart {
	SCOPE,
	BUDGET,
	SCHEDULE,
	STEPS,
	WAIT,
	GRAY,
	SCROLL,
}
