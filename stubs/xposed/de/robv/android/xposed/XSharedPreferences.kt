/*
 * Stand-in for the Xposed API's XSharedPreferences (not served by any registry): reads another
 * app's SharedPreferences file, NAME.xml in the Android XML format that SharedPreferences writes,
 * parsed by Android's own XmlUtils.readMapXml. The folder is the system property
 * xposed.prefs.dir when set, else /data/data/PACKAGE/shared_prefs. reload reads the file again; a
 * missing or unreadable file reads as empty, so every getter returns its default.
 */
package de.robv.android.xposed

import com.android.internal.util.XmlUtils
import java.io.File

class XSharedPreferences(packageName: String, prefFileName: String) {
    private val file = File(System.getProperty("xposed.prefs.dir") ?: "/data/data/$packageName/shared_prefs", "$prefFileName.xml")
    private var map: Map<String, Any?> = emptyMap()

    fun reload() {
        @Suppress("UNCHECKED_CAST")
        map = if (file.isFile) file.inputStream().use { XmlUtils.readMapXml(it) as Map<String, Any?> } else emptyMap()
    }

    fun getBoolean(key: String, defValue: Boolean): Boolean = map[key] as? Boolean ?: defValue

    fun getString(key: String, defValue: String?): String? = map[key] as? String ?: defValue
}
