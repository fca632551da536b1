/*
 * Holds a user profile that Gson maps from JSON, plus anonymous info built from the id given to
 * the only constructor. Setting the first or last name rebuilds the display name from both parts,
 * so the two setters and refreshDisplayName share mDisplayName. isAnonymous looks only at the
 * anonymous info, not at mId.
 */
package co.cytero.core.api.model;

import com.google.gson.annotations.SerializedName;

public class User {
    @SerializedName("id") private String mId;
    @SerializedName("email") private String mEmail;
    @SerializedName("displayName") private String mDisplayName;
    @SerializedName("picture") private String mPicture;
    @SerializedName("verified") private boolean isVerified;
    @SerializedName("dob") private String mDateOfBirth;
    @SerializedName("firstName") private String mFirstName;
    @SerializedName("lastName") private String mLastName;
    @SerializedName("gender") private String mGender;

    /**
     * Assigned only in the constructor; isAnonymous reads it without a null check.
     */
    @SerializedName("anon") private final AnonymousInfo mAnonymousInfo;

    public User(String anonymousId) {
        mAnonymousInfo = new AnonymousInfo(anonymousId);
    }

    public String getId() {
        return mId;
    }

    @Deprecated
    public void setId(String id) {
        mId = id;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getGender() {
        return mGender;
    }

    public String getDateOfBirth() {
        return mDateOfBirth;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getLastName() {
        return mLastName;
    }

    /**
     * Each name setter recomputes mDisplayName, so a display name read from JSON is replaced on
     * the first call to either setter.
     */
    public void setFirstName(String firstName) {
        mFirstName = firstName;

        refreshDisplayName();
    }

    public void setLastName(String lastName) {
        mLastName = lastName;

        refreshDisplayName();
    }

    public void setDateOfBirth(String dateOfBirth) {
        mDateOfBirth = dateOfBirth;
    }

    public void setGender(String gender) {
        mGender = gender;
    }

    private void refreshDisplayName() {
        // A missing part counts as empty. For example, first "Ann" and last null give "Ann",
        // because trim removes the outer spaces.
        mDisplayName = ((mFirstName == null ? "" : mFirstName) + " " + (mLastName == null ? "" : mLastName)).trim();
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public boolean isAnonymous() {
        // True when the anonymous info's getId returns non-null, whatever mId or mEmail hold.
        return mAnonymousInfo.getId() != null;
    }

    public boolean isVerified() {
        return isVerified;
    }

    @Override public String toString() {
        return "User{" + "mId='" + mId + '\'' + ", mDisplayName='" + mDisplayName + '\'' + ", mEmail='" + mEmail + '\'' + ", mPicture='" + mPicture + '\'' + ", mDateOfBirth='" + mDateOfBirth + '\'' + ", mFirstName='" + mFirstName + '\'' + ", mLastName='" + mLastName + '\'' + ", mGender='" + mGender + '\'' + ", mAnonymousInfo=" + mAnonymousInfo + '}';
    }
}
