/*
 * Binds the app's SearchBar widget to the search query panel contract. View.Impl turns query edits
 * and speech-orb focus into observables and handles recognition errors and the record-audio
 * permission request. ViewModel.Impl subscribes to those streams to switch the hint between
 * speaking and typing, shares the query stream, and sets the orb's visibility from the voice input
 * flag. ViewModelFactoryImpl creates the view model from such a view and the provider taken from
 * SearchDependencies.
 */
package co.cytero.tvapp.ui.viewmodel.search

import android.Manifest
import android.app.Activity
import android.content.res.Resources
import android.graphics.Color
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.core.app.ActivityCompat
import androidx.leanback.widget.SearchOrbView
import co.cytero.core.ui.viewmodel.search.SearchQueryPanel
import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.di.dependencies.SearchDependencies
import co.cytero.extenstions.find
import co.cytero.extenstions.hideKeyboard
import co.cytero.extenstions.rx2.Observables
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.extenstions.rx2.subscribeNoEvents
import co.cytero.tvapp.core.data.platform.VoiceInputEnabledProvider
import co.cytero.tvapp.ui.widgets.SearchBar
import co.cytero.tvapp.ui.widgets.onQueryChanged
import co.cytero.videoapp.R
import io.reactivex.Observable

object SearchQueryPanelImpl {

    interface View : SearchQueryPanel.View {
        fun setHint(@StringRes hintRes: Int)
        fun setSpeechOrbVisibility(visible : Boolean)
        val onSpeechOrbFocused: Observable<Boolean>

        class Impl(view: android.view.View) : SearchQueryPanelImpl.View {
            private val resources : Resources = view.resources
            private val searchBar : SearchBar = view.find(R.id.search_bar_view)
            private val notRecognizingOrbColors = SearchOrbView.Colors(Color.parseColor("#2d2d33"), Color.parseColor("#45454e"))
            override val query : Observable<String> = searchBar.onQueryChanged()
            // Each subscription installs a focus listener on the speech orb and emits its focus
            // flag; disposing the subscription clears the listener again.
            override val onSpeechOrbFocused = Observable.create<Boolean> { emitter ->
                searchBar.setSpeechOrbFocusListener {
                    emitter.onNext(it)
                }
                emitter.setCancellable {
                    searchBar.setSpeechOrbFocusListener(null)
                }
            }

            // Shows a short toast when recognition fails and requests the record-audio permission
            // when the bar asks for it; the cast requires the view's context to be an Activity.
            init {
                searchBar.setRecognitionErrorListener {
                    Toast.makeText(searchBar.context, resources.getString(R.string.search_recognition_failed_message),
                                   Toast.LENGTH_SHORT).show()
                }
                searchBar.setRecordAudioPermissionListener {
                    // 120 is the request code for the record audio permission
                    ActivityCompat.requestPermissions(searchBar.context as Activity, arrayOf(Manifest.permission.RECORD_AUDIO),
                                                      120)
                }
                searchBar.setNotRecognizingOrbColors(notRecognizingOrbColors)
                searchBar.setNotRecognizing()
            }

            override fun setHint(@StringRes hintRes: Int) {
                searchBar.setHint(hintRes)
            }

            // Clears focus as well, so the edit field does not keep focus once the keyboard is
            // hidden.
            override fun hideKeyboard() {
                searchBar.hideKeyboard()
                searchBar.clearFocus()
            }

            override fun setSpeechOrbVisibility(visible: Boolean) {
                if (visible) {
                    searchBar.showSpeechOrb()
                } else {
                    searchBar.hideSpeechOrb()
                }
            }
        }
    }

    interface ViewModel : SearchQueryPanel.ViewModel {
        class Impl(private val view: View, voiceInputEnabledProvider: VoiceInputEnabledProvider) : BaseViewModel(),
                ViewModel {
            /**
             * replay(1).refCount() shares one upstream subscription among all subscribers and
             * hands the latest query to any later subscriber; the upstream is dropped once no
             * subscriber remains.
             */
            override val query: Observable<String> = view.query.replay(1).refCount()

            init {
                plusAssign(Observables.doOnDispose { view.hideKeyboard() })

                // startWith(false) sets the typing hint right away, before the orb has ever gained
                // focus, and distinctUntilChanged skips resetting the hint on repeated identical
                // focus values.
                plusAssign(view.onSpeechOrbFocused.startWith(false)
                        .distinctUntilChanged()
                        .subscribeNoErrors {
                            view.setHint(if (it) R.string.search_speak_to_search_hint else R.string.search_type_to_search_hint)
                        })

                // Keeps a standing subscriber on the shared query so the replayed latest value
                // survives while other subscribers come and go.
                plusAssign(query.subscribeNoEvents())

                // Read once when the view model is built; later changes to the voice input setting
                // are not picked up here.
                view.setSpeechOrbVisibility(voiceInputEnabledProvider.isVoiceInputEnabled())
            }

            override fun endEditing() {
                view.hideKeyboard()
            }
        }
    }

    class ViewModelFactoryImpl(private val dependencies: SearchDependencies) : SearchQueryPanel.ViewModelFactory {
        /**
         * The cast requires a SearchQueryPanelImpl.View such as View.Impl; any other
         * SearchQueryPanel.View throws ClassCastException.
         */
        override fun createSearchQueryPanel(view: SearchQueryPanel.View): SearchQueryPanel.ViewModel
                = SearchQueryPanelImpl.ViewModel.Impl(view as SearchQueryPanelImpl.View, dependencies.provideVoiceInputEnabledProvider())
    }
}
