/*
 * Retrofit endpoint that PATCHes a device registration body onto one chat of a microsite and emits
 * the response body as a String.
 */
package tv.powr.chat.data.api

import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.PATCH
import retrofit2.http.Path

interface LiveChatApi {
    @PATCH("/v2/sites/{microsite}/chats/{chatId}")
    fun registerDevice(
        @Path("microsite") microsite: String,
        @Path("chatId") chatId: String,
        @Body request: RegisterDeviceRequest
    ): Single<String>
}
