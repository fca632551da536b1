/*
 * Derives, as a stream, whether the current user may post chat messages. Each session type change
 * starts a new evaluation. Anonymous sessions are disabled at once. Other sessions combine one ban
 * check with the live user name. A ban wins over an empty name.
 */
package co.cytero.core.data.chat

import co.cytero.core.data.auth.SessionTypeSource
import co.cytero.core.data.entity.chat.ChatMessagesEnabled
import co.cytero.core.data.network.NetworkResult
import co.cytero.core.data.network.service.ChatBannedApiService
import co.cytero.core.data.profile.UserNameSource
import co.cytero.extenstions.rx2.Observables

import io.reactivex.Observable

import tv.powr.koptional.None
import tv.powr.koptional.Some

interface ChatMessagesEnabledProvider {
    fun provideChatMessagesEnabled(): Observable<ChatMessagesEnabled>

    class Impl(
        private val chatBannedApiService: ChatBannedApiService,
        private val sessionTypeSource: SessionTypeSource,
        private val userNameSource: UserNameSource
    ) : ChatMessagesEnabledProvider {
        override fun provideChatMessagesEnabled(): Observable<ChatMessagesEnabled> {
            // Repeated equal session types are dropped, so the ban request is not re-run.
            // switchMap disposes of the previous inner stream when the type changes.
            return sessionTypeSource.sessionType
                .distinctUntilChanged()
                .switchMap<ChatMessagesEnabled> { sessionType ->
                    if (sessionType.isAnonymous()) {
                        Observable.just(ChatMessagesEnabled.Disabled.Anonymous)
                    } else {
                        // Emits only after both sources have emitted. The ban result is fetched
                        // once per session type, then reused for each new user name. A non-Success
                        // ban result is treated as not banned.
                        Observables.combineLatest(
                            (chatBannedApiService.isBanned().toObservable()),
                            (userNameSource.userName)
                        ) { banResult, userName ->
                            if (banResult is NetworkResult.Success && banResult.data.isBanned) {
                                ChatMessagesEnabled.Disabled.Banned(banResult.data.until)
                            } else if (userName is None || (userName is Some && userName.value.isEmpty)) {
                                ChatMessagesEnabled.Disabled.EmptyName
                            } else {
                                ChatMessagesEnabled.Enabled
                            }
                        }
                    }
                }
                .distinctUntilChanged()
        }
    }
}
