package com.veltato.bike.ui.commons.dialog

import android.content.Context
import androidx.appcompat.app.AlertDialog

/**
 * A title and message with OK and Cancel. Each action runs its lambda and then the dialog
 * closes; the caller shows it.
 */
fun createMessageDialog(
    context: Context,
    title: String,
    message: String,
    positiveAction: () -> Unit,
    negativeAction: () -> Unit
): AlertDialog {
    return AlertDialog.Builder(context)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(android.R.string.ok) { _, _ -> positiveAction() }
        .setNegativeButton(android.R.string.cancel) { _, _ -> negativeAction() }
        .create()
}
