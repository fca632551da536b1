/*
 * Builds a two-page live chat panel in a ViewPager2, with the public chat always first and an
 * optional private chat second, plus tabs for switching between them. The view model subscribes to
 * the chats controller's public and private chat streams and wraps each present chat in a LiveChat
 * view model. It combines them into one list and sends that list to the view with a target page.
 * Page changes coming back from the pager are saved in activity instance state and drive tab
 * selection and invite button visibility. Clicks on tabs, invite, close and create become page
 * moves, link sharing, a leave confirmation dialog, or a login, profile or create step.
 */
package co.cytero.videoapp.ui.viewmodel.playback.livechat

import android.app.Activity
import android.content.Intent
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.doOnLayout
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.data.PermissionsProvider
import co.cytero.core.data.chat.ChatMessagesEnabledProvider
import co.cytero.core.data.entity.chat.ChatMessagesEnabled
import co.cytero.core.data.platform.StringResources
import co.cytero.core.data.playback.chat.ChatsController
import co.cytero.core.data.video.ShareUrlProvider
import co.cytero.core.ui.viewmodel.Dialog
import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.core.util.ActivityHolder
import co.cytero.extenstions.find
import co.cytero.extenstions.hide
import co.cytero.extenstions.hideKeyboard
import co.cytero.extenstions.setVisibilityWithFade
import co.cytero.extenstions.setVisible
import co.cytero.extenstions.show
import co.cytero.extenstions.rx2.AddDisposable
import co.cytero.extenstions.rx2.Observables
import co.cytero.extenstions.rx2.mapToLatestFrom
import co.cytero.extenstions.rx2.newChildDisposable
import co.cytero.extenstions.rx2.newChildSwapDisposable
import co.cytero.extenstions.rx2.skipFirst
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.extenstions.rx2.takeFirst
import co.cytero.videoapp.R
import co.cytero.videoapp.emailAuth.EmailAuthParameters
import co.cytero.videoapp.ui.userinfo.edit.details.EditDetailsActivity
import com.jakewharton.rxbinding2.view.clicks
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import kotlin.collections.emptyList
import tv.powr.koptional.None
import tv.powr.koptional.Optional
import tv.powr.koptional.Some

object LiveChats {

    /**
     * Key used both to save and to load PagePositionState through ActivityHolder, so the restored
     * page is the last one the user selected.
     */
    private const val KEY_PAGE_POSITION = "key_chat_page_position"

    /**
     * Contract between the panel and its view model: the Observable members carry user input and
     * the functions are commands the view model issues.
     */
    interface View {

        /**
         * Emits the pager index whenever a page becomes selected; 0 is the public chat and 1 is
         * the private chat when both exist.
         */
        val selectedPagePositionChanged: Observable<Int>

        val selectPublicChatClicked: Observable<Unit>

        val selectPrivateChatClicked: Observable<Unit>

        val inviteClicked: Observable<Unit>

        val dismissPrivateChatClicked: Observable<Unit>

        val createPrivateChatClicked: Observable<Unit>

        fun setVisibility(visible: Boolean)

        fun setTabsVisibility(visible: Boolean)

        fun setInviteVisibility(isVisible: Boolean)

        /**
         * The list order decides the page indices, and position is the page to scroll to once the
         * list has been applied.
         */
        fun setChats(chats: List<LiveChat.ViewModel>, position: Int)

        fun selectPublicTab()

        fun selectPrivateTab()

        fun showPrivateChatTabs()

        fun showCreatePrivateChatTabs()

        fun selectPage(position: Int)

        fun shareChatLink(link: String)

        fun showFillProfileScreen()

        fun hideKeyboard()

        fun destroy()

        /**
         * Each page holds one LiveChat view model, which is bound to a freshly wrapped item view
         * on bind and unbound when the holder is recycled.
         */
        private class ChatPagerAdapter : ListAdapter<LiveChat.ViewModel, ChatPagerAdapter.ViewHolder>(DIFF) {

            companion object DIFF : DiffUtil.ItemCallback<LiveChat.ViewModel>() {

                /**
                 * Items match only by reference, so a new LiveChat instance built for a chat
                 * emission counts as a new page and gets bound again.
                 */
                override fun areItemsTheSame(oldItem: LiveChat.ViewModel, newItem: LiveChat.ViewModel): Boolean {
                    return oldItem === newItem
                }

                /**
                 * Reuses the identity check, so an item that is the same instance never reports
                 * changed contents.
                 */
                override fun areContentsTheSame(oldItem: LiveChat.ViewModel, newItem: LiveChat.ViewModel): Boolean {
                    return areItemsTheSame(oldItem, newItem)
                }
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                val inflater = LayoutInflater.from(parent.context)
                val view = inflater.inflate(R.layout.view_playback_widget_live_chat, parent, false)
                return ViewHolder(view)
            }

            override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                holder.bind(getItem(position))
            }

            override fun onViewRecycled(holder: ViewHolder) {
                holder.unbind()
            }

            // Keeps the last bound model so unbind can reach it; the reference stays until the
            // next bind replaces it.
            class ViewHolder(itemView: android.view.View) : RecyclerView.ViewHolder(itemView) {

                private var chat: LiveChat.ViewModel? = null

                fun bind(chat: LiveChat.ViewModel) {
                    this.chat = chat
                    // A new LiveChat.View.Impl is created on every bind, and the cast needs the
                    // inflated root of the chat layout to be a ViewGroup.
                    chat.bind(LiveChat.View.Impl(itemView as ViewGroup))
                }

                fun unbind() {
                    chat?.unbind()
                }
            }
        }

        /**
         * All child views are looked up by id once, at construction, so the layout must contain
         * the tabs container, its buttons and the pager.
         */
        class Impl(private val view: ViewGroup) : View {

            private val tabsContainer = view.find<android.view.View>(R.id.tabs_container)

            private val publicChatTab = tabsContainer.find<android.view.View>(R.id.tab_public_chat)

            private val privateChatTab = tabsContainer.find<android.view.View>(R.id.tab_private_chat)

            private val inviteButton = tabsContainer.find<android.view.View>(R.id.tab_private_chat_invite)

            private val createChatButton = tabsContainer.find<android.view.View>(R.id.tab_create_private_chat)

            private val closePrivateChatButton = tabsContainer.find<android.view.View>(R.id.action_close)

            private val viewPager: ViewPager2 = view.find(R.id.view_pager)

            private val adapter = ChatPagerAdapter()

            override val selectPublicChatClicked: Observable<Unit> = publicChatTab.clicks()

            override val selectPrivateChatClicked: Observable<Unit> = privateChatTab.clicks()

            override val inviteClicked: Observable<Unit> = inviteButton.clicks()

            override val dismissPrivateChatClicked: Observable<Unit> = closePrivateChatButton.clicks()

            override val createPrivateChatClicked: Observable<Unit> = createChatButton.clicks()

            /**
             * Each subscriber registers its own page callback, and disposing the subscription
             * unregisters it through setCancellable.
             */
            override val selectedPagePositionChanged: Observable<Int> =
                    Observable.create { emitter ->
                        val callback = object : ViewPager2.OnPageChangeCallback() {
                            override fun onPageSelected(position: Int) {
                                emitter.onNext(position)
                            }
                        }
                        emitter.setCancellable { viewPager.unregisterOnPageChangeCallback(callback) }
                        viewPager.registerOnPageChangeCallback(callback)
                    }

            init {
                viewPager.setAdapter(adapter)
            }

            /**
             * Page selection waits for the submitList commit callback, so the pager already has
             * the new page count, and is then posted to run later on the view's message queue; for
             * example, a list that grows to two items with position 1 scrolls to the private page
             * only once that page exists.
             */
            override fun setChats(chats: List<LiveChat.ViewModel>, position: Int) {
                adapter.submitList(chats) {
                    viewPager.post { viewPager.setCurrentItem(position, true) }
                }
            }

            override fun selectPrivateTab() {
                publicChatTab.isSelected = false
                privateChatTab.isSelected = true
            }

            override fun selectPublicTab() {
                publicChatTab.isSelected = true
                privateChatTab.isSelected = false
            }

            override fun selectPage(position: Int) {
                viewPager.setCurrentItem(position, true)
            }

            override fun setVisibility(visible: Boolean) {
                view.setVisibilityWithFade(visible)
            }

            override fun setTabsVisibility(visible: Boolean) {
                tabsContainer.setVisible(visible)
            }

            override fun setInviteVisibility(isVisible: Boolean) {
                inviteButton.setVisible(isVisible)
            }

            /**
             * doOnLayout requests focus at once if the tab is already laid out with no layout
             * pending, otherwise after its next layout, such as the one that showing it can cause.
             */
            override fun showPrivateChatTabs() {
                privateChatTab.doOnLayout { _ ->
                    privateChatTab.requestFocus()
                }
                privateChatTab.show()
                createChatButton.hide()
            }

            /**
             * The private tab and the create button take turns: exactly one of them is shown,
             * depending on whether a private chat exists.
             */
            override fun showCreatePrivateChatTabs() {
                privateChatTab.hide()
                createChatButton.show()
            }

            override fun hideKeyboard() {
                view.hideKeyboard()
            }

            /**
             * Hides the panel and empties the adapter so it no longer holds any chat pages.
             */
            override fun destroy() {
                view.hide()
                adapter.submitList(emptyList())
            }

            /**
             * Opens the profile editor with a slide-up enter animation and a fade-out exit
             * animation.
             */
            override fun showFillProfileScreen() {
                // Context in view must be Activity, so we can make this cast
                (view.context as Activity).apply {
                    startActivity(Intent(view.context, EditDetailsActivity::class.java))
                    overridePendingTransition(R.anim.slide_in_up, R.anim.fade_out)
                }
            }

            /**
             * Sends the link as plain text through a chooser with no title; runCatching swallows
             * any exception from the cast or from startActivity, so a failed share does nothing
             * visible.
             */
            override fun shareChatLink(link: String) {
                Intent(Intent.ACTION_SEND).apply {
                    type = "text/plain"
                    putExtra(Intent.EXTRA_TEXT, link)
                }.runCatching {
                    // Context in view must be Activity
                    (view.context as Activity).startActivity(Intent.createChooser(this, null))
                }
            }
        }
    }

    /**
     * Exposes only Disposable; all behaviour is set up when Impl is constructed.
     */
    interface ViewModel : Disposable {

        /**
         * Every subscription is made in init and added with plusAssign, so disposing this view
         * model ends them all and also runs view.destroy.
         */
        class Impl(
                view: View,
                activityHolder: ActivityHolder,
                private val factory: LiveChatViewModelFactory,
                chatMessagesEnabledProvider: ChatMessagesEnabledProvider,
                chatsController: ChatsController,
                schedulers: SchedulersSet,
                resources: StringResources,
                dialogFactory: Dialog.Factory,
                shareUrlProvider: ShareUrlProvider,
                permissionsProvider: PermissionsProvider,
                private val openLogin: (EmailAuthParameters) -> Unit
        ): BaseViewModel(), ViewModel {

            private companion object {

                /**
                 * Page indices match the combined list order, where public comes first and a
                 * private chat, when present, comes second.
                 */
                const val PAGE_PUBLIC = 0

                const val PAGE_PRIVATE = 1
            }

            private val dialog = newChildSwapDisposable()

            init {
                view.setVisibility(true)
                // Tabs appear only when private chats are enabled, and the invite button starts
                // out following the content-sharing permission.
                view.setTabsVisibility(chatsController.isPrivateChatEnabled)
                view.setInviteVisibility(permissionsProvider.isContentSharingEnabled)
                plusAssign(Observables.doOnDispose { view.destroy() })
                // Each chat kind has its own child disposable, which is cleared on every emission
                // before the new LiveChat is created; when the private chat is replaced, the old
                // private LiveChat is disposed and the public one is untouched.
                val publicChatDisposable = newChildDisposable()
                val publicChatObservable = chatsController.publicChat
                        .doOnNext { publicChatDisposable.clear() }
                        .map { optional -> createChatViewModel(optional, publicChatDisposable) }
                val privateChatDisposable = newChildDisposable()
                // Tab changes run on the main scheduler: Some shows the private tab and None shows
                // the create button.
                val privateChatObservable = chatsController.privateChat
                        .doOnNext { privateChatDisposable.clear() }
                        .map { optional -> createChatViewModel(optional, privateChatDisposable) }
                        .observeOn(schedulers.main)
                        .doOnNext { privateChat ->
                            if (privateChat is Some) {
                                view.showPrivateChatTabs()
                            } else {
                                view.showCreatePrivateChatTabs()
                            }
                        }
                // combineLatest emits only after both streams have emitted once, and absent chats
                // are dropped, so a lone private chat would sit at index 0. share gives the two
                // branches below one upstream subscription; without it, every emission would build
                // and clear LiveChat models twice.
                val chatsObservable = Observable.combineLatest(
                        publicChatObservable,
                        privateChatObservable,
                        { publicChat, privateChat ->
                            listOfNotNull(publicChat.toNullable(), privateChat.toNullable())
                        }
                ).share()
                // The first list restores the saved page, later ones jump to the last page
                val chatsFirstObservable = chatsObservable.takeFirst()
                        .map { chats ->
                            chats to (activityHolder.loadInstanceState<PagePositionState>(KEY_PAGE_POSITION)
                                    ?.position ?: PAGE_PUBLIC)
                        }
                // Later lists target lastIndex: adding a private chat gives a list of 2 and page
                // 1, while removing it gives a list of 1 and page 0.
                val chatsSkippedObservable = chatsObservable.skipFirst()
                        .map { chats -> chats to chats.lastIndex }
                val chatsWithPageObservable = Observable.merge(chatsFirstObservable, chatsSkippedObservable)
                        .observeOn(schedulers.main)
                plusAssign(chatsWithPageObservable.subscribeNoErrors { (chats, position) ->
                    view.setChats(chats, position)
                })
                // startWith sets the tabs and invite button before any pager event, and
                // distinctUntilChanged stops a repeated index from saving and redrawing again.
                val selectPageObservable = view.selectedPagePositionChanged
                        .startWith(PAGE_PUBLIC)
                        .distinctUntilChanged()
                        .observeOn(schedulers.main)
                // Every distinct page is saved, so a recreated view model restores it through the
                // first combined list.
                plusAssign(selectPageObservable.subscribeNoErrors { position ->
                    activityHolder.saveInstanceState(KEY_PAGE_POSITION, PagePositionState(position))
                    view.hideKeyboard()
                    // Invite shows only on the private page, and only when content sharing is
                    // allowed.
                    if (position == PAGE_PRIVATE) {
                        view.selectPrivateTab()
                        view.setInviteVisibility(permissionsProvider.isContentSharingEnabled)
                    } else {
                        view.selectPublicTab()
                        view.setInviteVisibility(false)
                    }
                })
                // Tab clicks only move the pager; tab highlighting then follows from the page
                // callback above.
                plusAssign(view.selectPrivateChatClicked.subscribeNoErrors { view.selectPage(PAGE_PRIVATE) })
                plusAssign(view.selectPublicChatClicked.subscribeNoErrors { view.selectPage(PAGE_PUBLIC) })
                // Each click is replaced through mapToLatestFrom with the private chat value; when
                // that value is None, nothing is shared, otherwise the link is built from the
                // chat's playingVideoEntity and secretKey.
                plusAssign(view.inviteClicked
                        .mapToLatestFrom(chatsController.privateChat)
                        .subscribeNoErrors { privateChat ->
                            privateChat.toNullable()?.let { chat ->
                                view.shareChatLink(shareUrlProvider.getShareUrlPrivateChat(chat.playingVideoEntity, chat.secretKey))
                            }
                        })
                // Only the positive button removes the private chat; the private stream's next
                // emission then shows the create button and the list shrinks to the public page.
                plusAssign(view.dismissPrivateChatClicked.subscribeNoErrors { _ ->
                    dialog.set {
                        dialogFactory.createDialog(
                                message = resources.getString(R.string.live_chat_leave_private_chat),
                                positiveButton = Dialog.Button(resources.getString(R.string.ok)) { chatsController.removePrivateChat() },
                                negativeButton = Dialog.Button(resources.getString(R.string.cancel))
                        )
                    }
                })
                // The click is replaced with the chat messages enabled state: anonymous users are
                // sent to login tagged "from_live_chat", users with an empty name get the profile
                // editor, and any other state creates a private chat.
                plusAssign(view.createPrivateChatClicked
                        .mapToLatestFrom(chatMessagesEnabledProvider.provideChatMessagesEnabled())
                        .observeOn(schedulers.main)
                        .subscribeNoErrors { enabled ->
                            when (enabled) {
                                ChatMessagesEnabled.Disabled.Anonymous ->
                                    openLogin.invoke(
                                            EmailAuthParameters(
                                                    true,
                                                    false,
                                                    "from_live_chat"
                                            )
                                    )
                                ChatMessagesEnabled.Disabled.EmptyName ->
                                    view.showFillProfileScreen()
                                else ->
                                    chatsController.createPrivateChat()
                            }
                        })
            }

            /**
             * Some becomes a new LiveChat registered in the slot's disposable, so the next
             * emission's clear disposes it; None stays None and is dropped from the list by
             * listOfNotNull.
             */
            private fun createChatViewModel(chat: Optional<out ChatsController.Chat>,
                                            disposable: AddDisposable): Optional<LiveChat.ViewModel> =
                    when (chat) {
                        is Some -> Some(factory.createLiveChat(
                                chat.value,
                                openLogin
                        ).also(disposable::plusAssign))
                        else -> None
                    }
        }
    }

    /**
     * Parcels only the page index; createFromParcel reads that single int back.
     */
    data class PagePositionState(val position: Int) : ActivityHolder.SaveInstanceState {

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(position)
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<PagePositionState> {
            override fun createFromParcel(parcel: Parcel): PagePositionState =
                    PagePositionState(parcel.readInt())

            override fun newArray(size: Int): Array<PagePositionState?> = arrayOfNulls(size)
        }
    }
}
