package co.cytero.videoapp.ui.userinfo.edit.details

/**
 * The genders a profile can hold, in spinner order (GendersArrayAdapter shows them by ordinal).
 * selectedName is the closed spinner's and the profile's text (empty when none is chosen),
 * dropName the drop-down entry, apiValue what the back end stores in the user's gender.
 */
enum class Gender(val selectedName: String, val dropName: String, val apiValue: String) {
    Unspecified("", "Not specified", ""),
    Male("Male", "Male", "male"),
    Female("Female", "Female", "female")
}
