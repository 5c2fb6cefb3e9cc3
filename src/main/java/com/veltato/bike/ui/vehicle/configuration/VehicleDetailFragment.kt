/*
 * Shows and edits one vehicle's details in a form, then hands the result to the host activity. One
 * of the newInstance factories puts a Vehicle, a VehicleModel or a model name into the arguments.
 * onCreate copies them into fields, and setupLayout fills the form, the photo and the service box
 * from those fields once the view exists. Save, delete and go-to-service clicks are passed to the
 * Listener that the host must implement. A picked photo goes through ImagePicker; its URI is held
 * until save, and its preview bitmap is built on a background dispatcher.
 */
package com.veltato.bike.ui.vehicle.configuration

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.appdoit.utils.date.XRDatePicker
import com.appdoit.utils.image.XRImageUtils
import com.appdoit.utils.imagepicker.ImagePicker
import com.appdoit.utils.imagepicker.OnImagePickedListener
import com.appdoit.utils.resources.XRResourcesUtils
import com.appdoit.utils.view.lockEdit
import com.veltato.bike.R
import com.veltato.bike.base.BaseViewBindingFragment
import com.veltato.bike.data.DataManager
import com.veltato.bike.data.vehicle.DistanceUnit
import com.veltato.bike.data.vehicle.VehicleModel
import com.veltato.bike.database.entities.Vehicle
import com.veltato.bike.databinding.FragmentVehicleDetailBinding
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.min
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class VehicleDetailFragment : BaseViewBindingFragment<FragmentVehicleDetailBinding>(FragmentVehicleDetailBinding::inflate) {

    /**
     * Vehicle being edited, or null when the screen opened without one; save then builds a new
     * Vehicle and stores it here, so a second save updates that same object.
     */
    private var mVehicle: Vehicle? = null

    /**
     * Set only through the VehicleModel factory; when present, the model and engine fields are
     * filled from it and locked, and the service box is hidden.
     */
    private var mVehicleModel: VehicleModel? = null

    /**
     * Set only through the model-name factory; when present, only the model field is filled and
     * locked, and the service box is hidden.
     */
    private var mVehicleModelName: String? = null

    /**
     * URI from the last image pick, or null if none was picked; passed unchanged to onSaveVehicle.
     */
    private var mVehiclePhotoUri: Uri? = null

    /**
     * Last service date in epoch milliseconds, taken from the vehicle and replaced by the date
     * picker. Save writes it only when non-null, so an existing date is never cleared.
     */
    private var mLastService: Long? = null
    /**
     * Renders dates as two-digit day, two-digit month and four-digit year, separated by slashes,
     * for both the stored date and the picked date.
     */
    private val mLastServiceFormatter = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())

    private var listener: Listener? = null

    /**
     * Kept as a field because onActivityResult and onRequestPermissionsResult forward their
     * results to it; each photo tap replaces it with a new picker.
     */
    private var mImagePicker: ImagePicker? = null

    companion object {
        @JvmStatic
        fun newInstance(): VehicleDetailFragment {
            return VehicleDetailFragment()
        }

        @JvmStatic
        fun newInstance(vehicleModel: VehicleModel): VehicleDetailFragment {
            val fragment = VehicleDetailFragment()
            // The argument keys used by these factories must match the keys read back in onCreate.
            val args = Bundle()
            args.putParcelable("vehicleModel", vehicleModel)
            fragment.arguments = args
            return fragment
        }

        @JvmStatic
        fun newInstance(vehicleName: String): VehicleDetailFragment {
            val fragment = VehicleDetailFragment()
            val args = Bundle()
            args.putString("vehicleModelName", vehicleName)
            fragment.arguments = args
            return fragment
        }

        @JvmStatic
        fun newInstance(vehicle: Vehicle): VehicleDetailFragment {
            val fragment = VehicleDetailFragment()
            val args = Bundle()
            args.putSerializable("vehicle", vehicle)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Contract the host activity must fulfil; onAttach rejects any host that does not implement
     * it.
     */
    interface Listener {
        fun onSaveVehicle(vehicle: Vehicle, vehiclePhotoUri: Uri?)
        fun onDeleteVehicle(vehicle: Vehicle)
        fun onGoToVehicleService(vehicle: Vehicle?)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The fragment fails at attach time rather than later when a button is pressed.
        if (context is Listener) {
            this.listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement " + Listener::class.java.name)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The safe cast yields null when the stored value is not a Vehicle, which leaves the
            // screen in create mode.
            mVehicle = it.getSerializable("vehicle") as? Vehicle
            mVehicleModel = it.getParcelable("vehicleModel")
            mVehicleModelName = it.getString("vehicleModelName")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupLayout()
    }

    private fun setupLayout() {
        // With no modelId the service box is hidden; the model and model-name blocks below also
        // hide it.
        if (mVehicle?.modelId == null) {
            viewBinding.vehicleDetailServiceBoxLayout.visibility = View.GONE
        }

        // `!= true` treats a missing model like a false flag, so the km-to-next-service views show
        // only when the model reports mileage from the odometer.
        if (DataManager.getVehicleModel(mVehicle)?.totalMileageFromOdometer != true) {
            viewBinding.vehicleDetailKmToNextService.visibility = View.GONE
            viewBinding.vehicleDetailKmToNextServiceLabel.visibility = View.GONE
            viewBinding.vehicleDetailBoxSeparator.visibility = View.GONE
        }

        // VEHICLE
        mVehicle?.let { vehicle ->
            vehicle.lastServiceDate?.let { mLastService = it }
            // The header shows the vehicle name, but the model and model-name blocks below
            // overwrite it when their arguments are present.
            vehicle.name?.let { viewBinding.vehicleDetailVehicleModelName.setText(it) }
        }

        // VEHICLE MODEL
        mVehicleModel?.let { vehicleModel ->
            viewBinding.vehicleDetailVehicleModelName.text = vehicleModel.modelName
            viewBinding.vehicleDetailFieldModel.textFieldValue.setText(
                vehicleModel.modelName,
                TextView.BufferType.EDITABLE
            )
            lockEdit(viewBinding.vehicleDetailFieldModel.textFieldValue)
            viewBinding.vehicleDetailFieldEngine.textFieldValue.setText(
                vehicleModel.engineSize,
                TextView.BufferType.EDITABLE
            )
            lockEdit(viewBinding.vehicleDetailFieldEngine.textFieldValue)

            viewBinding.vehicleDetailServiceBoxLayout.visibility = View.GONE
        }

        // VEHICLE MODEL NAME
        mVehicleModelName?.let {
            viewBinding.vehicleDetailVehicleModelName.text = it
            viewBinding.vehicleDetailFieldModel.textFieldValue.setText(
                it,
                TextView.BufferType.EDITABLE
            )
            lockEdit(viewBinding.vehicleDetailFieldModel.textFieldValue)

            viewBinding.vehicleDetailServiceBoxLayout.visibility = View.GONE
        }

        // NAME
        viewBinding.vehicleDetailFieldName.apply {
            textFieldLabel.text = getString(R.string.vehicle_detail_name_label)
            textFieldLabel.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.ic_form_model,
                0,
                0,
                0
            )
            textFieldValue.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS
            mVehicle?.name?.let {
                textFieldValue.setText(it, TextView.BufferType.EDITABLE)
            }
        }

        // MODEL
        viewBinding.vehicleDetailFieldModel.apply {
            textFieldLabel.text = getString(R.string.vehicle_detail_model_label)
            textFieldLabel.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.ic_form_model,
                0,
                0,
                0
            )
            textFieldValue.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS
            mVehicle?.let {
                // A paired vehicle's model field is disabled, and actionSaveVehicle also skips
                // writing the model for paired vehicles.
                textFieldValue.isEnabled = !it.isBTPaired
                textFieldValue.setText(it.model, TextView.BufferType.EDITABLE)
            }
        }

        // ENGINE CC
        viewBinding.vehicleDetailFieldEngine.apply {
            // A paired vehicle takes the unit from the associated model, or an empty string if
            // there is none; any other vehicle gets the fixed "cc/kW" label.
            val engineUnit = if (mVehicle?.isBTPaired == true) {
                DataManager.getAssociatedVehicleModel()?.engineSizeUnit ?: ""
            } else {
                "cc/kW"
            }
            textFieldLabel.text =
                "${getString(R.string.vehicle_detail_engine_label)} ($engineUnit)"
            textFieldLabel.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.ic_form_engine,
                0,
                0,
                0
            )
            textFieldValue.inputType = InputType.TYPE_CLASS_NUMBER
            mVehicle?.engine?.let {
                textFieldValue.setText(it, TextView.BufferType.EDITABLE)
            }
        }

        // YEAR
        viewBinding.vehicleDetailFieldYear.apply {
            textFieldLabel.text = getString(R.string.vehicle_detail_year_label)
            textFieldLabel.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.ic_form_calendar,
                0,
                0,
                0
            )
            textFieldValue.inputType = InputType.TYPE_CLASS_NUMBER
            mVehicle?.modelYear?.let {
                textFieldValue.setText(it, TextView.BufferType.EDITABLE)
            }
        }

        // VIN
        viewBinding.vehicleDetailFieldVin.apply {
            textFieldLabel.text = getString(R.string.vehicle_detail_vin_label)
            textFieldLabel.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.ic_form_frame,
                0,
                0,
                0
            )
            textFieldValue.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
            mVehicle?.vin?.let {
                textFieldValue.setText(it, TextView.BufferType.EDITABLE)
            }
        }

        // TOTAL MILEAGE
        viewBinding.vehicleDetailFieldTotalMileage.apply {
            textFieldLabel.text = getString(R.string.vehicle_detail_total_mileage_label)
            textFieldLabel.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.ic_form_mileage,
                0,
                0,
                0
            )
            textFieldValue.inputType = InputType.TYPE_CLASS_NUMBER

            mVehicle?.let { vehicle ->
                textFieldValue.isEnabled = if (vehicle.isBTPaired) {
                    !(DataManager.getAssociatedVehicleModel()?.totalMileageFromOdometer ?: false)
                } else {
                    true
                }

                vehicle.totalMileage?.let {
                    // Mileage is stored in metric and shown in the current unit, rounded to the
                    // nearest whole number; for example, 1234.6 is shown as "1235".
                    val distance = DataManager.vehicleDataManager.distanceFromMetricToCurrentUnit(it)
                    textFieldValue.setText(distance.roundToInt().toString(),
                        TextView.BufferType.EDITABLE)
                }
            }

        }

        // LAST SERVICE
        viewBinding.vehicleDetailFieldLastServiceCheckDate.apply {
            textFieldLabel.text = getString(R.string.vehicle_detail_last_service_label)
            textFieldLabel.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.ic_last_service,
                0,
                0,
                0
            )

            mVehicle?.lastServiceDate?.let {
                // The stored epoch milliseconds are wrapped in a Date so the formatter can render
                // them.
                val date = Date()
                date.time = it

                val lastServiceString = mLastServiceFormatter.format(date)
                textFieldValue.setText(lastServiceString, TextView.BufferType.EDITABLE)
            }
            lockEdit(textFieldValue)
            // The value is locked for typing, so a tap on it is the way to change the date.
            textFieldValue.setOnClickListener {
                showLastServiceDatePicker()
            }
        }

        // ACTIONS
        viewBinding.vehicleDetailSaveButton.setOnClickListener {
            actionSaveVehicle()
        }

        viewBinding.vehicleDetailDeleteButton.setOnClickListener {
            actionDeleteVehicle()
        }

        // PHOTO
        viewBinding.vehicleDetailPhoto.setOnClickListener {
            actionUpdateVehiclePhoto()
        }

        viewBinding.vehicleDetailPhotoUpdateButton.setOnClickListener {
            actionUpdateVehiclePhoto()
        }

        // A saved photo file is decoded and cropped to a centred square whose side is the shorter
        // edge; for example, 800x600 becomes 600x600.
        DataManager.getVehiclePhotoFile(mVehicle)?.let { BitmapFactory.decodeFile(it.absolutePath) }?.let { bitmap ->
            val w = bitmap.width
            val h = bitmap.height
            val s = min(w, h)
            val croppedBitmap = ThumbnailUtils.extractThumbnail(bitmap, s, s)
            viewBinding.vehicleDetailPhoto.setImageBitmap(croppedBitmap)
            viewBinding.vehicleDetailPhotoPlaceholder.visibility = View.GONE
        } ?: run {
            val drawableRes =
                XRResourcesUtils.getDrawableResourceIdFromName(requireContext(), "ph_${mVehicle?.modelId}")
                    .takeIf { it != 0 } ?: R.drawable.ph_vehicle

            viewBinding.vehicleDetailPhoto.setImageResource(drawableRes)
            // The placeholder is dimmed; a newly picked photo restores full opacity.
            viewBinding.vehicleDetailPhoto.alpha = 0.65f
            viewBinding.vehicleDetailPhotoPlaceholder.visibility = View.VISIBLE
        }

        // Go to service
        viewBinding.vehicleDetailGoToService.setOnClickListener {
            listener?.onGoToVehicleService(mVehicle)
        }

        // DETAIL
        mVehicle?.let { vehicle ->
            if (vehicle.serial == DataManager.getAssociatedVehicle()?.serial) {
                val kmToNextService = DataManager.vehicleDataManager.getKilometersToNextService(
                    vehicle,
                    DataManager.getAssociatedVehicleModel()!!
                )
                // A null remaining distance shows "--" before the unit symbol. toInt truncates
                // here, while the mileage field above rounds.
                val distance: Int? = kmToNextService?.let {
                    DataManager.vehicleDataManager.distanceFromMetricToCurrentUnit(it).toInt()
                }
                val unit = DataManager.vehicleDataManager.distanceUnit

                viewBinding.vehicleDetailKmToNextService.text =
                    "${distance ?: "--"} ${unit.symbol}"
            }
        }
    }

    private fun showLastServiceDatePicker() {
        // The callback stores the picked moment in milliseconds and writes its formatted text into
        // the field. The last argument passes a time one second before now.
        XRDatePicker.openDatePicker(requireContext(), {
            mLastService = it.time.time
            viewBinding.vehicleDetailFieldLastServiceCheckDate.textFieldValue.setText(
                mLastServiceFormatter.format(it.time),
                TextView.BufferType.EDITABLE
            )
        }, null, System.currentTimeMillis() - 1000)
    }

    override fun onDetach() {
        super.onDetach()
        // Dropping the listener keeps actions from reaching a host the fragment has left.
        listener = null
    }

    private fun actionSaveVehicle() {
        var vehicle = mVehicle
        // In create mode the new vehicle's first argument is the current time in milliseconds as a
        // string, and the second is the current user's id, or an empty string when there is no
        // user.
        if (vehicle == null) {
            vehicle = Vehicle(
                System.currentTimeMillis().toString(),
                DataManager.getCurrentUser()?.id ?: ""
            )
        }

        vehicle.name = viewBinding.vehicleDetailFieldName.textFieldValue.text.toString()
        // A paired vehicle keeps its stored model, since its model field is disabled.
        if (!vehicle.isBTPaired) {
            vehicle.model = viewBinding.vehicleDetailFieldModel.textFieldValue.text.toString()
        }
        vehicle.engine = viewBinding.vehicleDetailFieldEngine.textFieldValue.text.toString()
        vehicle.modelYear = viewBinding.vehicleDetailFieldYear.textFieldValue.text.toString()
        vehicle.vin = viewBinding.vehicleDetailFieldVin.textFieldValue.text.toString()

        // The elvis operator binds tighter than &&, so this reads as paired && (odometer flag ?:
        // false).
        val isDisabledMileage = vehicle.isBTPaired && DataManager.getAssociatedVehicleModel()?.totalMileageFromOdometer ?: false
        if (!isDisabledMileage) {
            // Blank or non-numeric text gives null and leaves the stored mileage unchanged; an
            // imperial value is converted to metric before it is stored.
            val distance = viewBinding.vehicleDetailFieldTotalMileage.textFieldValue.text.toString()
                .toDoubleOrNull()
            distance?.let {
                vehicle.totalMileage = if (DataManager.vehicleDataManager.distanceUnit == DistanceUnit.METRIC) it else
                    DistanceUnit.fromImperialToMetric(it)
            }
        }
        mLastService?.let {
            vehicle.lastServiceDate = it
        }
        // The new or edited instance is kept, so later saves and deletes act on it.
        mVehicle = vehicle

        listener?.onSaveVehicle(vehicle, mVehiclePhotoUri)
    }

    private fun actionDeleteVehicle() {
        // Delete does nothing in create mode, because there is no vehicle yet.
        mVehicle?.let {
            listener?.onDeleteVehicle(it)
        }
    }

    private fun actionUpdateVehiclePhoto() {
        // The picker needs the activity, so a tap while the fragment is not attached does nothing.
        activity?.let { activity ->
            mImagePicker = ImagePicker(
                activity,
                this,
                PickerListener()
            )
            mImagePicker?.choosePicture(true)
        }
    }

    suspend fun onPhotoPicked(imageUri: Uri): Bitmap {
        // The Dispatchers.Default element replaces MainScope's dispatcher, so decoding runs off
        // the main thread. The bitmap is decoded at the photo view's current size and then cropped
        // to a centred square, as in setupLayout.
        return withContext(MainScope().coroutineContext + Dispatchers.Default) {
            val bitmap: Bitmap =
                XRImageUtils.createBitmapFromUri(
                    requireContext(),
                    imageUri,
                    viewBinding.vehicleDetailPhoto.width,
                    viewBinding.vehicleDetailPhoto.height
                )

            val w = bitmap.width
            val h = bitmap.height
            val s = min(w, h)

            ThumbnailUtils.extractThumbnail(bitmap, s, s)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards every result to the current picker, if one exists, with resultCode before
        // requestCode in the order the picker's method takes them.
        mImagePicker?.handleActivityResult(resultCode, requestCode, data)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Permission results go only to the current picker, which decides whether to continue
        // picking.
        mImagePicker?.handlePermission(requestCode, grantResults)
    }

    inner class PickerListener : OnImagePickedListener {
        override fun onImagePicked(imageUri: Uri) {
            // The URI is stored before the preview is decoded, so a save made during decoding
            // still sends the new photo.
            mVehiclePhotoUri = imageUri
            // The coroutine runs in the view's lifecycle scope, so it is cancelled if the view is
            // destroyed. The wait dialog stays up while onPhotoPicked decodes the image.
            viewLifecycleOwner.lifecycleScope.launch {
                showWaitDialog()
                val bitmap = onPhotoPicked(imageUri)
                viewBinding.vehicleDetailPhoto.alpha = 1f
                viewBinding.vehicleDetailPhoto.setImageBitmap(bitmap)
                viewBinding.vehicleDetailPhotoPlaceholder.visibility = View.GONE
                dismissWaitDialog()
            }
        }

    }
}
