/*
 * Gson-mapped data holding the current password and a new password.
 */
package co.cytero.common.data

import com.google.gson.annotations.SerializedName

data class ChangePasswordBody(
    @SerializedName("currentPassword") val currentPassword: String,
    @SerializedName("newPassword") val newPassword: String
)
