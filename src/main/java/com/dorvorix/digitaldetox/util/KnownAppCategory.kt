/*
 * Defines seven fixed app categories as enum constants, from SOCIAL to WORKOUT.
 */
package com.dorvorix.digitaldetox.util

enum class KnownAppCategory {
    SOCIAL,
    MUSIC,
    VIDEO,
    SHOPPING,
    DATING,
    TRAVEL,
    WORKOUT,
}
