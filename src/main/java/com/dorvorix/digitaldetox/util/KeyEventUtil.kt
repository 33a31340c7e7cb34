/*
 * Turns an Android key code into its constant name without "KEYCODE_", e.g. "HOME".
 */
package com.dorvorix.digitaldetox.util

import android.view.KeyEvent

object KeyEventUtil {
    fun keyCodeToShortString(keyCode: Int): String {
        return KeyEvent.keyCodeToString(keyCode)
            .replace("KEYCODE_", "")
    }
}
