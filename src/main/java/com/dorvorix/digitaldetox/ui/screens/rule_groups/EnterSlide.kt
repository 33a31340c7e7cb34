package com.dorvorix.digitaldetox.ui.screens.rule_groups

/**
 * Enter offset: forward steps come in from the right, backward steps from the left.
 */
internal class EnterSlide(private val forward: Boolean) : (Int) -> Int {
    /**
     * full is the content width: 400 starts at 400 forward, -400 backward.
     */
    override fun invoke(full: Int): Int = if (forward) full else -full
}
