// Stand-in for the maker's utility library com.appdoit.utils (not served): image picker callback.
package com.appdoit.utils.imagepicker

import android.net.Uri

interface OnImagePickedListener {
    fun onImagePicked(imageUri: Uri)
}
