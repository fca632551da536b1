/*
 * Gson-mapped reply holding only a success flag under "success".
 */
package co.cytero.common.data

import com.google.gson.annotations.SerializedName

data class ChangePasswordResponse(@SerializedName("success") val success: Boolean)
