// Stand-in for the maker's utility library com.appdoit.utils (not served): view helpers.
package com.appdoit.utils.view

import android.widget.EditText

/** Makes the field read-only: no focus, cursor or keyboard, but clicks still reach its listener. */
fun lockEdit(editText: EditText) {
    editText.isFocusable = false
    editText.isCursorVisible = false
    editText.keyListener = null
    editText.isClickable = true
}
