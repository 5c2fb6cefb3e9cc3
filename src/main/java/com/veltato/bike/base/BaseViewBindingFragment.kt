package com.veltato.bike.base

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Fragment that owns a ViewBinding from onCreateView to onDestroyView. Subclasses build their rows
 * in bindView and observe their state in bindState; both run from onViewCreated, when `view` is
 * already set, so bindView may use it as the parent of inflated rows.
 */
abstract class BaseViewBindingFragment<T : ViewBinding>(
    private val inflate: (LayoutInflater, ViewGroup?, Boolean) -> T
) : Fragment() {

    private var _viewBinding: T? = null

    /** Valid only between onCreateView and onDestroyView. */
    val viewBinding: T
        get() = _viewBinding!!

    protected val firebaseAnalytics: FirebaseAnalytics by lazy {
        FirebaseAnalytics.getInstance(requireContext())
    }

    private var waitDialog: Dialog? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _viewBinding = inflate(inflater, container, false)
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindView()
        // State updates may look up the rows bindView made, so they are bound after it.
        bindState()
    }

    override fun onDestroyView() {
        // A dialog left open would leak the destroyed view's window.
        dismissWaitDialog()
        _viewBinding = null
        super.onDestroyView()
    }

    open fun bindView() {}

    open fun bindState() {}

    /** Shows a blocking progress dialog; a second call while it shows keeps the same one. */
    protected fun showWaitDialog() {
        if (waitDialog?.isShowing == true) {
            return
        }
        waitDialog = AlertDialog.Builder(requireContext())
            .setView(ProgressBar(requireContext()))
            .setCancelable(false)
            .show()
    }

    protected fun dismissWaitDialog() {
        waitDialog?.dismiss()
        waitDialog = null
    }
}
