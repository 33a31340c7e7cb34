package com.dorvorix.digitaldetox.premium

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** Whether the premium sheet shows, and why it was opened. */
object PremiumSheetController {
    private val _trigger = MutableStateFlow<PremiumSheetTrigger?>(null)

    /** Why the sheet shows, or null while it is hidden. */
    val trigger: StateFlow<PremiumSheetTrigger?> = _trigger.asStateFlow()

    fun show(trigger: PremiumSheetTrigger = PremiumSheetTrigger.Generic) {
        _trigger.value = trigger
    }

    fun hide() {
        _trigger.value = null
    }

    /** The user swiped the sheet away or tapped outside it. */
    fun onDismiss() = hide()
}
