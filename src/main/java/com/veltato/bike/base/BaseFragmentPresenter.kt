package com.veltato.bike.base

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

/**
 * Base of the fragment presenters. A presenter registers [uiScope] with its view's lifecycle, so
 * the work it launches there stops when the view is destroyed.
 */
abstract class BaseFragmentPresenter {

    protected val uiScope = UiScope()

    /** Runs on the main thread, where the view may be touched; cancelled on destroy. */
    class UiScope : CoroutineScope, DefaultLifecycleObserver {
        override val coroutineContext = SupervisorJob() + Dispatchers.Main

        override fun onDestroy(owner: LifecycleOwner) {
            cancel()
        }
    }
}
