/*
 * Builds a menu from the HomeMenuItem list passed in the fragment arguments, inflating one row for
 * each item that passes the permission, vehicle and feature-flag checks, and passes row taps to
 * the host activity through InteractionListener. bindView fills the container and logs the screen.
 * bindState separately collects the navigator license state from the view model. It shows or hides
 * the badge on the navigator row, which it finds by the view id that setMenuInfo copied from the
 * item's id. The host context must implement InteractionListener, otherwise attaching throws.
 */
package com.veltato.bike.ui.home

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.appdoit.utils.resources.XRResourcesUtils
import com.veltato.bike.R
import com.veltato.bike.base.BaseViewBindingFragment
import com.veltato.bike.data.DataManager
import com.veltato.bike.data.analytics.setScreen
import com.veltato.bike.data.entities.HomeMenuItem
import com.veltato.bike.data.featureflag.NavigatorLicenseFeatureFlag
import com.veltato.bike.data.model.NavigatorLicense
import com.veltato.bike.databinding.FragmentHomeMenuItemBinding
import com.veltato.bike.databinding.FragmentMenuBinding
import com.veltato.bike.ui.navigator.main.NavigatorLicenseViewModel
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onEach

@AndroidEntryPoint(BaseViewBindingFragment::class)
class HomeMenuFragment : Hilt_HomeMenuFragment<FragmentMenuBinding>(
    FragmentMenuBinding::inflate
) {

    /**
     * Set in onAttach and cleared in onDetach, so a tap handled after detach is dropped without a
     * call.
     */
    private var interactionListener: InteractionListener? = null

    private val navigatorLicenseViewModel: NavigatorLicenseViewModel by viewModels()

    /**
     * Read from the arguments once, on first access; if the arguments or the entry are missing, it
     * falls back to an empty list and the menu has no rows.
     */
    private val menuItemList by lazy {
        arguments?.getParcelableArrayList<HomeMenuItem>(ARG_MENU_ITEM_LIST) ?: emptyList()
    }

    // <editor-fold desc="Android lifecycle events">

    override fun bindView() {
        super.bindView()

        val inflater = LayoutInflater.from(context)
        val menuMainContainer = viewBinding.menuMainContainer

        populateMenu(inflater, menuMainContainer)

        firebaseAnalytics.setScreen(
            requireActivity(), "menu"
        )
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws at attach time rather than leaving every row tap without a receiver.
        if (context is InteractionListener) {
            interactionListener = context
        } else {
            throw RuntimeException(
                "$context must implement ${InteractionListener::class.java.simpleName}"
            )
        }
    }

    override fun onDetach() {
        super.onDetach()
        interactionListener = null
    }

    // </editor-fold>

    // <editor-fold desc="Listener">

    interface InteractionListener {
        fun onMenuItemClick(menuItem: HomeMenuItem)
    }

    // </editor-fold>

    // <editor-fold desc="Menu">

    private fun populateMenu(inflater: LayoutInflater, container: ViewGroup) {
        // Clearing first keeps rows from doubling if bindView runs again on the same container.
        container.removeAllViews()
        menuItemList.forEach { addItemView(inflater, container, it) }
    }

    /**
     * Returns without adding a row for any item that fails a check; items that pass all checks are
     * appended in list order.
     */
    private fun addItemView(inflater: LayoutInflater, container: ViewGroup, homeMenuItem: HomeMenuItem) {
        // Check restricted access
        if (!homeMenuItem.hasPermission(DataManager.getAppStatus().statusId)) {
            return
        }

        // Check vehicle access restriction
        if (homeMenuItem.appSection == HomeMenuItem.AppSection.DEVICE_MANAGEMENT) {
            // When there is no associated vehicle model, the item is kept; it is hidden only when
            // a model exists and cannot manage devices.
            DataManager.getAssociatedVehicleModel()?.let {
                if (!it.canManageDevices()) {
                    return
                }
            }
        }

        // Check navigator license subscription
        if (homeMenuItem.appSection == HomeMenuItem.AppSection.NAVIGATOR_SUBSCRIPTION && !NavigatorLicenseFeatureFlag.instance.isEnabled) {
            return
        }

        // The container supplies layout params without attaching, because addView below does the
        // attaching.
        val itemView = FragmentHomeMenuItemBinding.inflate(inflater, container, false)
        setMenuInfo(itemView, homeMenuItem)

        container.addView(itemView.root)
    }

    private fun setMenuInfo(itemView: FragmentHomeMenuItemBinding, homeMenuItem: HomeMenuItem) {

        // The row's id is reused by updateNavigatorPreference to find the row again, so the item
        // ids need to be distinct for that lookup to hit the right row.
        itemView.root.id = homeMenuItem.id
        setTextMenu(itemView.menuItemLabel, homeMenuItem)
        setTextColorMenu(itemView.menuItemLabel, homeMenuItem)
        setIconMenu(itemView.menuItemLabel, homeMenuItem)
        itemView.menuItemChevron.visibility = if (homeMenuItem.showRightArrow) View.VISIBLE else View.GONE
        itemView.imgBadge.visibility = if (homeMenuItem.showBadge) View.VISIBLE else View.GONE

        itemView.root.isClickable = true
        itemView.root.setOnClickListener { onMenuItemClick(homeMenuItem) }
    }

    private fun setTextMenu(textView: TextView, homeMenuItem: HomeMenuItem) {
        textView.text = XRResourcesUtils.getStringResourceByName(requireContext(), homeMenuItem.localizedStringKey, homeMenuItem.sectionName)
    }

    private fun setTextColorMenu(textView: TextView, homeMenuItem: HomeMenuItem) {
        // Only the logout row gets the accent color; every other row keeps the layout's default
        // text color.
        if (homeMenuItem.sectionName != HomeMenuItem.AppSection.LOGOUT.sectionId) {
            return
        }
        textView.setTextColor(ContextCompat.getColor(requireContext(), R.color.appColorAccent))
    }

    private fun setIconMenu(textView: TextView, homeMenuItem: HomeMenuItem) {
        val drawableId = XRResourcesUtils.getDrawableResourceIdFromName(requireContext(), homeMenuItem.iconName)
        // Puts the icon on the left of the label; the zeros leave the other sides with no
        // drawable.
        textView.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0)
    }

    private fun onMenuItemClick(menuItem: HomeMenuItem) {
        interactionListener?.onMenuItemClick(menuItem)
    }

    // </editor-fold>

    // <editor-fold desc="State">

    override fun bindState() {
        // Drops null license states and skips repeats, so the badge is only redrawn when the
        // license changes; collection is tied to the fragment's lifecycleScope.
        navigatorLicenseViewModel.uiState
            .mapNotNull { it.uiStateLicense }
            .distinctUntilChanged()
            .onEach(::updateNavigatorPreference)
            .launchIn(lifecycleScope)
    }

    private fun updateNavigatorPreference(navigatorLicense: NavigatorLicense) {
        val navigatorItem = menuItemList.firstOrNull {
            it.appSection == HomeMenuItem.AppSection.NAVIGATOR_SUBSCRIPTION
        } ?: return
        // Returns quietly when the view is gone or the navigator row was never added, for example
        // when the feature flag filtered it out in addItemView.
        val navigatorMenuView = view?.findViewById<View>(navigatorItem.id) ?: return
        val navigatorMenuItem = FragmentHomeMenuItemBinding.bind(navigatorMenuView)

        // Branches are tried in order, so an active license wins over the expired flag. If no
        // branch matches, the badge keeps whatever setMenuInfo set from showBadge.
        when {
            navigatorLicense.isActive -> if (navigatorLicense.isExpiredSoon) {
                with(navigatorMenuItem.imgBadge) {
                    setImageResource(R.drawable.navigator_expire_soon_badge)
                    visibility = View.VISIBLE
                }
            } else {
                navigatorMenuItem.imgBadge.visibility = View.GONE
            }
            navigatorLicense.isExpired -> with(navigatorMenuItem.imgBadge) {
                setImageResource(R.drawable.navigator_expired_badge)
                visibility = View.VISIBLE
            }
            navigatorLicense.isNotFound -> navigatorMenuItem.imgBadge.visibility = View.GONE
        }
    }

    // </editor-fold>

    // <editor-fold desc="Companion">

    companion object {
        private const val ARG_MENU_ITEM_LIST = "menuItemList"

        @JvmStatic
        fun newInstance(menuItemList: List<HomeMenuItem>): HomeMenuFragment {
            val fragment = HomeMenuFragment()
            val args = Bundle()

            // Copied into an ArrayList because putParcelableArrayList takes only that type.
            args.putParcelableArrayList(ARG_MENU_ITEM_LIST, ArrayList(menuItemList))

            fragment.arguments = args
            return fragment
        }
    }

    // </editor-fold>
}
