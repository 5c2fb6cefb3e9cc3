/*
 * Shows a statistics header with the vehicle model name, a row of equally weighted info items and
 * a rounded, square-cropped vehicle picture. The presenter is created in onCreate, and bindView
 * builds the layout before starting it, so the item bindings already exist when it starts.
 * setupItem, updateItem and updateVehicleName write into those views, with items addressed by
 * position. The picture is decoded on an IO coroutine and set on the main thread.
 */
package com.veltato.bike.ui.vehicle.statistics

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ThumbnailUtils
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.annotation.DrawableRes
import androidx.lifecycle.lifecycleScope
import com.appdoit.utils.image.XRImageUtils
import com.appdoit.utils.resources.XRResourcesUtils
import com.veltato.bike.base.BaseViewBindingFragment
import com.veltato.bike.data.DataManager
import com.veltato.bike.databinding.FragmentStatisticsHeaderBinding
import com.veltato.bike.databinding.ViewHomeVehicleInfoItemBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.min

class StatisticsHeaderFragment : BaseViewBindingFragment<FragmentStatisticsHeaderBinding>(FragmentStatisticsHeaderBinding::inflate) {
    private lateinit var presenter: StatisticsHeaderPresenter
    /**
     * Index in this list is the position used by setupItem and updateItem.
     */
    private val itemViewArray = ArrayList<ViewHomeVehicleInfoItemBinding>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created here, before bindView, because setupLayout reads its viewCount and model.
        presenter = StatisticsHeaderPresenter(this)
    }

    override fun bindView() {
        super.bindView()
        setupLayout()
        // Started only after setupLayout, so the item bindings it may address are in place.
        presenter.start()
    }

    override fun onDestroyView() {
        // Dropping the bindings keeps a recreated view from appending new items after stale ones.
        itemViewArray.clear()
        super.onDestroyView()
    }

    private fun setupLayout() {
        // vehicle model
        viewBinding.vehicleModel.text = presenter.associatedVehicleModel?.modelName ?: ""

        // info items
        val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
        val viewCount = presenter.viewCount
        // Each item has weight 1f and the sum equals the count, so items split the width equally;
        // with 3 items each gets a third.
        viewBinding.infoContainer.weightSum = viewCount.toFloat()
        for (i in 0 until viewCount) {
            // The fragment root is passed only as the parent for layout inflation; attaching is
            // skipped because the item goes into infoContainer below, all items sharing one
            // layoutParams object.
            val viewBinding = ViewHomeVehicleInfoItemBinding.inflate(LayoutInflater.from(context), view as ViewGroup, false)
            viewBinding.root.layoutParams = layoutParams
            itemViewArray.add(viewBinding)
            this.viewBinding.infoContainer.addView(viewBinding.root)
        }

        // vehicle picture: user photo if present, otherwise the model's default drawable
        lifecycleScope.launch(Dispatchers.IO) {
            // Null when there is no photo file or the file cannot be decoded, which selects the
            // model-picture branch.
            val vehiclePicture= DataManager.getVehiclePhotoFile(DataManager.getAssociatedVehicle())?.let { BitmapFactory.decodeFile(it.absolutePath) }
            if (vehiclePicture != null) {
                var thumbBitmap = vehiclePicture
                // Center-crops to a square whose side is the smaller dimension; a 1200x800 photo
                // becomes 800x800.
                thumbBitmap = ThumbnailUtils.extractThumbnail(thumbBitmap, min(
                    thumbBitmap.width, thumbBitmap.height),min(
                    thumbBitmap.width, thumbBitmap.height))
                // View changes must happen on the main thread, so only this step leaves the IO
                // dispatcher.
                withContext(Dispatchers.Main) {
                    viewBinding.vehicleImage.setImageDrawable(XRImageUtils.createRoundedDrawable(requireContext(), thumbBitmap))
                }
            } else {
                // With no associated model the lookup runs with an empty name.
                val pictureName = DataManager.getAssociatedVehicleModel()?.getVehiclePictureResourceName() ?: ""
                var imageResource = XRResourcesUtils.getDrawableResourceIdFromName(requireContext(), pictureName)
                // Requests 400 by 400 as the decode size, then crops to a square the same way as
                // the photo.
                val thumbBitmap = XRImageUtils.decodeSampledBitmapFromResource(
                    resources, imageResource, 400, 400)
                val thumbnail = ThumbnailUtils.extractThumbnail(
                    thumbBitmap, min(
                        thumbBitmap.width, thumbBitmap.height)
                    ,min(
                        thumbBitmap.width, thumbBitmap.height))
                withContext(Dispatchers.Main) {
                    viewBinding.vehicleImage.setImageDrawable(
                        XRImageUtils.createRoundedDrawable(
                            requireContext(),
                            thumbnail))
                }
            }
        }
    }

    fun setupItem(position: Int, @DrawableRes iconResId: Int, label: String) {
        // Positions outside the list are ignored rather than throwing.
        itemViewArray.getOrNull(position)?.apply {
            icon.setImageResource(iconResId)
            this.label.text = label
        }
    }

    fun updateItem(position: Int, value: String, unit: String) {
        itemViewArray.getOrNull(position)?.apply {
            this.value.text = value
            this.labelUnit.text = unit
        }
    }

    fun updateVehicleName(name: String?){
        // A null name leaves the current text unchanged.
        name?.let {
            viewBinding.vehicleName.text = it
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): StatisticsHeaderFragment {
            return StatisticsHeaderFragment()
        }
    }
}
