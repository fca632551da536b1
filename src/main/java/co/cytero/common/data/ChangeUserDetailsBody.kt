/*
 * Gson-mapped user details: first and last name, gender, and an optional date of birth under
 * "dob".
 */
package co.cytero.common.data

import com.google.gson.annotations.SerializedName

data class ChangeUserDetailsBody(
        @SerializedName("firstName") val firstName: String,
        @SerializedName("lastName") val lastName: String,
        @SerializedName("gender") val gender: String,
        @SerializedName("dob") val dateOfBirth: Int?
)
