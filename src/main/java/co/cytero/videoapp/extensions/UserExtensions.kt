package co.cytero.videoapp.extensions

import co.cytero.core.api.model.User
import co.cytero.videoapp.ui.userinfo.edit.details.Gender
import co.cytero.videoapp.util.DateUtils
import java.text.ParseException
import java.util.Calendar

/** The profile's gender: the one whose apiValue the back end holds, Unspecified for none. */
val User.parsedGender: Gender
    get() = Gender.values().firstOrNull { it.apiValue == gender } ?: Gender.Unspecified

@JvmName("parsedGenderOf")
fun User.getParsedGender(): Gender = parsedGender

/** The profile's date of birth (the back end's yyyyMMdd), null when unset or unreadable. */
val User.parsedDateOfBirth: Calendar?
    get() = dateOfBirth?.let {
        try {
            Calendar.getInstance().apply { time = DateUtils.USER_DETAILS_DATE_FORMAT.parse(it)!! }
        } catch (e: ParseException) {
            null
        }
    }

@JvmName("parsedDateOfBirthOf")
fun User.getParsedDateOfBirth(): Calendar? = parsedDateOfBirth
