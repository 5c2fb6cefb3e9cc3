// Stand-in for the maker's utility library com.appdoit.utils (not served): picks an image from the gallery.
package com.appdoit.utils.imagepicker

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.provider.MediaStore
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

/**
 * Opens the gallery through the fragment, so the fragment receives the result and the permission
 * answer and hands them to handleActivityResult and handlePermission.
 */
class ImagePicker(
    private val activity: Activity,
    private val fragment: Fragment,
    private val listener: OnImagePickedListener
) {

    /** With askPermission, the permission to read images is requested first when missing. */
    fun choosePicture(askPermission: Boolean) {
        if (askPermission && ContextCompat.checkSelfPermission(activity, READ_IMAGES) != PackageManager.PERMISSION_GRANTED) {
            @Suppress("DEPRECATION")
            fragment.requestPermissions(arrayOf(READ_IMAGES), REQUEST_PERMISSION)
        } else {
            openGallery()
        }
    }

    /** A picked image reaches the listener; a cancelled pick does nothing. */
    fun handleActivityResult(resultCode: Int, requestCode: Int, data: Intent?) {
        val uri = data?.data
        if (requestCode == REQUEST_PICK && resultCode == Activity.RESULT_OK && uri != null) {
            listener.onImagePicked(uri)
        }
    }

    /** The gallery opens once the permission is granted. */
    fun handlePermission(requestCode: Int, grantResults: IntArray) {
        if (requestCode == REQUEST_PERMISSION && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            openGallery()
        }
    }

    private fun openGallery() {
        @Suppress("DEPRECATION")
        fragment.startActivityForResult(
            Intent(Intent.ACTION_PICK).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"),
            REQUEST_PICK
        )
    }

    companion object {
        private const val REQUEST_PICK = 7301
        private const val REQUEST_PERMISSION = 7302
        private val READ_IMAGES = if (Build.VERSION.SDK_INT >= 33) {
            Manifest.permission.READ_MEDIA_IMAGES
        } else {
            Manifest.permission.READ_EXTERNAL_STORAGE
        }
    }
}
