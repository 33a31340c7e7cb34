package com.dorvorix.digitaldetox.ui.screens.rule_groups

/** Exit offset: the mirror of [EnterSlide]. */
internal class ExitSlide(private val forward: Boolean) : (Int) -> Int {
    /**
     * Width 400 leaves toward -400 forward, 400 backward, opposite the entering side.
     */
    override fun invoke(full: Int): Int = if (forward) -full else full
}
