package com.dorvorix.digitaldetox.rules

/**
 * Which brake applies to the apps of a group once its budget is used up:
 * [AS_USUAL], [GRAY] or [LOCK].
 */
enum class BrakeMode {
    /**
     * Renaming a constant changes its name() and what valueOf accepts.
     */
    AS_USUAL, GRAY, LOCK
}
