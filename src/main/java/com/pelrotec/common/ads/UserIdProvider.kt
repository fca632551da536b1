package com.pelrotec.common.ads

import io.reactivex.Single

/**
 * The user id that ad and play URLs may carry ("0" when it must not be shared).
 */
interface UserIdProvider {

    fun provideId(): Single<String>
}
