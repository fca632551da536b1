/*
 * Reads and writes string preferences through SharedPreferences, saving each change synchronously
 * with commit.
 */
package co.cytero.common.platform.impl

import android.content.SharedPreferences
import co.cytero.common.platform.AppPreferences

class DefaultAppPreferences(private val sharedPreferences: SharedPreferences) : AppPreferences {

    /**
     * A missing key reads as an empty string, so an absent key and a stored empty value look the
     * same.
     */
    override fun getString(key: String) = sharedPreferences.getString(key, "").orEmpty()
    override fun put(key: String, value: String) {
        sharedPreferences.edit().putString(key, value).commit()
    }

    override fun remove(key: String) {
        sharedPreferences.edit().remove(key).commit()
    }
}
