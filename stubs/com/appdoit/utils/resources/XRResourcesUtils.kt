// Stand-in for the maker's utility library com.appdoit.utils (not served): resources looked up by name.
package com.appdoit.utils.resources

import android.content.Context

object XRResourcesUtils {

    /** The app's string called key, or fallback when there is none. */
    fun getStringResourceByName(context: Context, key: String, fallback: String): String {
        val id = getResourceId(context, key, "string")
        return if (id == 0) fallback else context.getString(id)
    }

    /** 0 when the app has no drawable of that name. */
    fun getDrawableResourceIdFromName(context: Context, name: String): Int = getResourceId(context, name, "drawable")

    /** 0 when the app has no raw resource of that name. */
    fun getRawResourceIdFromName(context: Context, name: String): Int = getResourceId(context, name, "raw")

    private fun getResourceId(context: Context, name: String, type: String): Int =
        context.resources.getIdentifier(name, type, context.packageName)
}
