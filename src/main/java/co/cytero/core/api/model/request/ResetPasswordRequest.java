/*
 * Request body that carries only the email address, under the key email.
 */
package co.cytero.core.api.model.request;

import com.google.gson.annotations.SerializedName;

public class ResetPasswordRequest {

    @SerializedName("email")
    private final String mEmail;

    public ResetPasswordRequest(String email) {
        this.mEmail = email;
    }
}
