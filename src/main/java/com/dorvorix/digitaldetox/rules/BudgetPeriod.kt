/*
 * Names the two periods, a day or an hour, a budget can cover.
 */
package com.dorvorix.digitaldetox.rules

enum class BudgetPeriod {
    DAY,
    HOUR
}
