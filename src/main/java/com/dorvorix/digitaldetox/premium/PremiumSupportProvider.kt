package com.dorvorix.digitaldetox.premium

import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** Price text is unknown/unavailable — the default for providers that don't do IAP. */
private val NoPurchasePrice: StateFlow<String?> = MutableStateFlow(null)

/**
 * Entry point for the support & premium-unlock UI. Implementations return a UI-free
 * description (the ordered supportLinks list; the in-app-purchase price as a plain string)
 * that the UI renders.
 */
interface PremiumSupportProvider {
    /** Whether premium can be unlocked via an in-app purchase. */
    val supportsInAppPurchase: Boolean

    /** Whether the UI should allow unlocking without payment. */
    val allowsFreeUnlock: Boolean

    /** Bitcoin donation address, or null when the provider has none. */
    val bitcoinAddress: String?
        get() = null

    /**
     * The ordered list of support links to render.
     */
    val supportLinks: List<SupportLink>

    /**
     * The purchase price as display text, or null when there is none to show.
     */
    val purchasePriceText: StateFlow<String?>
        get() = NoPurchasePrice

    /** One-time initialization hook. No-op by default. */
    fun initialize(context: Context) {}

    /** Kicks off the in-app purchase. No-op by default. */
    fun launchInAppPurchase(context: Context) {}

    /** Re-checks whether the paid entitlement is active. No-op by default. */
    suspend fun refreshEntitlement() {}
}
