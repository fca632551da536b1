/*
 * Reply to a reset-password request, read from the JSON keys success and msg as a flag and a
 * message.
 */
package co.cytero.core.api.model.response;

import com.google.gson.annotations.SerializedName;

public class ResetPasswordResponse {

    @SerializedName("success")
    private final boolean mSuccess;

    @SerializedName("msg")
    private final String mMessage;

    public boolean isSuccess() {
        return mSuccess;
    }

    public String getMessage() {
        return mMessage;
    }

    public ResetPasswordResponse(boolean success, String message) {
        this.mSuccess = success;
        this.mMessage = message;
    }
}
