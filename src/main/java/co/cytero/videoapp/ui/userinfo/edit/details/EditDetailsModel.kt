package co.cytero.videoapp.ui.userinfo.edit.details

import java.util.Calendar

/**
 * The details being edited, before they are saved.
 */
class EditDetailsModel {

    var mDateOfBirth: Calendar? = null

    var mGender: Gender? = null
}
