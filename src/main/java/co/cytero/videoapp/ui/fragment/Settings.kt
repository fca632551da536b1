/*
 * Drives a notification switch from the session's authorization state, the stored notification
 * preference and, from API 33 on, the runtime POST_NOTIFICATIONS permission. SettingsView wraps
 * one SwitchCompat: it sends user toggles out as a stream and takes checked, enabled and visible
 * state through setters. SettingsViewModel sets these up in its constructor with two subscriptions
 * added through plusAssign, and both move to the main scheduler before they touch the view. A
 * session change enables or disables the switch and recomputes its checked state. A user toggle
 * may first request the permission, and the result is written to Prefs and back to the switch.
 */
package co.cytero.videoapp.ui.fragment

import android.os.Build
import androidx.appcompat.widget.SwitchCompat
import co.cytero.common.schedulers.SchedulersSet
import co.cytero.common.utils.Prefs
import co.cytero.core.data.auth.SessionTypeSource
import co.cytero.core.platform.permissions.PermissionResult
import co.cytero.core.platform.permissions.PermissionsService
import co.cytero.core.platform.permissions.isGranted
import co.cytero.core.platform.permissions.request
import co.cytero.extenstions.find
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.extenstions.setVisible
import co.cytero.videoapp.R
import co.cytero.videoapp.util.AppSettings
import com.jakewharton.rxbinding2.widget.checkedChanges
import io.reactivex.Observable
import io.reactivex.Single
import tv.powr.arch.BaseViewModel

object Settings {

    interface View {
        val onNotificationChecked: Observable<Boolean>

        fun setNotificationEnabled(isEnabled: Boolean)
        fun setNotificationChecked(isChecked: Boolean)
        fun setNotificationVisible(isVisible: Boolean)

        class SettingsView(view: android.view.View) : View {
            // The switch is looked up once, when the wrapper is built, and every setter below acts
            // on this same instance.
            private val notificationSwitch = view.find<SwitchCompat>(R.id.allow_pushed_notifications)

            // Only changes count, not the switch's state at subscription. A change while the switch
            // is disabled comes from the app, not from the user.
            override val onNotificationChecked: Observable<Boolean> = notificationSwitch.checkedChanges()
                .skipInitialValue()
                .filter { notificationSwitch.isEnabled }

            override fun setNotificationChecked(isChecked: Boolean) {
                notificationSwitch.isChecked = isChecked
            }

            override fun setNotificationEnabled(isEnabled: Boolean) {
                notificationSwitch.isEnabled = isEnabled
            }

            override fun setNotificationVisible(isVisible: Boolean) {
                notificationSwitch.setVisible(isVisible)
            }
        }
    }


    interface ViewModel : tv.powr.arch.ViewModel {
        class SettingsViewModel(
                view: View,
                permissionsService: PermissionsService,
                sessionTypeSource: SessionTypeSource,
                schedulers: SchedulersSet
        ) : ViewModel, tv.powr.arch.ViewModel by BaseViewModel() {

            init {
                // Visibility is decided once, at construction. It is not checked again later.
                view.setNotificationVisible(AppSettings.isParentalGateEnabled())
                // The switch is enabled only while the session is authorized. Because of the
                // isEnabled filter in SettingsView, changes made while the session is unauthorized
                // never reach the preference stream.
                plusAssign(
                        sessionTypeSource.sessionType
                                .map { it.isAuthorized() }
                                .observeOn(schedulers.main)
                                .subscribeNoErrors { view.setNotificationEnabled(it) }
                )

                // The switch shows whichever stream emitted last. A session change recomputes it
                // from permission, stored preference and authorization, and a user toggle
                // is stored as the preference.
                plusAssign(
                        Observable.merge(
                                sessionTypeSource.sessionType.map { sessionType ->
                                    isNotificationPermissionGranted(permissionsService) && AppSettings.isNotificationsEnabled() && sessionType.isAuthorized()
                                },
                                view.onNotificationChecked.switchMapSingle { isChecked ->
                                    if(isChecked && Build.VERSION.SDK_INT >= 33) {
                                        // Only turning the switch on, from API 33, asks for the
                                        // permission. The request result then replaces the user's
                                        // choice, so a denied request stores false and unchecks
                                        // the switch. Through switchMapSingle, a newer toggle
                                        // drops a request that is still pending, so only the
                                        // latest toggle's result is emitted.
                                        permissionsService.request("android.permission.POST_NOTIFICATIONS")
                                                .map { it.notificationRequestResult() }
                                    } else {
                                        // Turning the switch off, or any toggle below API 33,
                                        // passes through unchanged. For example, false is stored
                                        // as false.
                                        Single.just(isChecked)
                                    }
                                }.doOnNext { Prefs.set(Prefs.Keys.NotificationsEnabled, it) }
                        )
                                .observeOn(schedulers.main)
                                .subscribeNoErrors { view.setNotificationChecked(it) }
                )
            }

            // POST_NOTIFICATIONS is a runtime permission only from API 33 on
            private fun isNotificationPermissionGranted(permissionsService: PermissionsService): Boolean {
                if (Build.VERSION.SDK_INT < 33) {
                    return true
                }
                // Example: granted permission, a true preference and an authorized session give
                // true in the merge above. If any one of them is false, the switch is unchecked.
                return permissionsService.isGranted("android.permission.POST_NOTIFICATIONS")
            }

            // The switch stays on only when the permission was granted.
            private fun PermissionResult.notificationRequestResult(): Boolean = this is PermissionResult.Granted

        }
    }
}
