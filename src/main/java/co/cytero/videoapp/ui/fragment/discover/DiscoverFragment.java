/*
 * Shows a row of category tabs above a vertical list of shelves (featured videos, playlists,
 * channels) for the selected category. The fragment's arguments carry a menu item whose tabs
 * become the model's categories. Selecting a tab pushes its index into a subject, and a chain that
 * restarts on each session type loads the content for that index or reuses the cached copy, pairs
 * it with the watch-later permission, and installs a new adapter of group binders. Channel shelves
 * then load their own items per view holder, with one live load per holder. The model outlives the
 * view, while view references, subscriptions and callbacks are dropped in onDestroyView; injection
 * in onCreateView must precede onViewCreated and onActivityCreated, which use the injected fields.
 */
package co.cytero.videoapp.ui.fragment.discover;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.cytero.common.data.IDataRepository;
import co.cytero.core.analytics.ScreenAnalytics;
import co.cytero.core.analytics.core.Screen;
import co.cytero.core.api.model.Category;
import co.cytero.core.api.model.CategoryContent;
import co.cytero.core.api.model.Channel;
import co.cytero.core.api.model.FeaturedVideoItem;
import co.cytero.core.api.model.LeftMenuItem;
import co.cytero.core.api.model.Playlist;
import co.cytero.core.api.model.VideoItem;
import co.cytero.core.data.PermissionsProvider;
import co.cytero.core.data.auth.SessionTypeSource;
import co.cytero.core.data.platform.TouchExplorationStateProvider;
import co.cytero.core.util.DPLog;
import co.cytero.videoapp.R;
import co.cytero.videoapp.CyteroApplication;
import co.cytero.videoapp.ui.fragment.BaseSelectChannelFragment;
import co.cytero.videoapp.ui.util.AlertHelper;
import co.cytero.videoapp.ui.view.TabSelector;
import co.cytero.videoapp.ui.viewmodel.contextmenu.ContextVideoItem;
import co.cytero.videoapp.ui.viewmodel.contextmenu.MenuRouter;
import co.cytero.videoapp.util.LogTags;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import kotlin.Pair;

import tv.powr.discover.data.ChannelDataSource;
import tv.powr.discover.ui.channel.ChannelAdapter;
import tv.powr.downloads.data.repository.DownloadRepository;
import tv.powr.viewdata.VideoViewData;

/**
 * The host activity must implement DiscoveryScreenCallbacks; onActivityCreated casts to it and
 * throws ClassCastException otherwise.
 */
public class DiscoverFragment extends BaseSelectChannelFragment {

    /**
     * Key for the serialized LeftMenuItem whose tabs become the categories; it is read only when
     * the model has no categories yet.
     */
    private static final String ARG_DISCOVER_ITEM = "discover";
    private static final String ARG_SELECTED_CATEGORY = "arg_selected_category";

    /**
     * The injected fields are null until the inject call in onCreateView.
     */
    @Inject public IDataRepository mDataRepository;
    @Inject public DiscoverViewModelFactory discoverViewModelFactory;
    @Inject public TouchExplorationStateProvider touchExplorationStateProvider;
    @Inject MenuRouter menuRouter;
    @Inject PermissionsProvider permissionsProvider;
    @Inject SessionTypeSource sessionSource;
    @Inject DownloadRepository downloadRepository;
    @Inject ChannelDataSource channelDataSource;
    @Inject ScreenAnalytics screenAnalytics;

    /**
     * Holds the categories, the selected index and the content cached per category id; it lives as
     * long as the fragment instance, so a recreated view can rebuild the tabs from it without
     * rereading the arguments.
     */
    private final DiscoverModel mModel = new DiscoverModel();

    private DiscoveryScreenCallbacks mCallbacks;
    private InnerDiscoveryCallbacks mInnerCallbacks;

    //views
    protected RecyclerView mVideosSuperview;
    protected View mLoadingProgressView;
    protected TabSelector mCategoriesTabView;
    protected View mLandFakeActionBar;
    private final CompositeDisposable disposable = new CompositeDisposable();
    /**
     * Tracks the in-flight channel load for each shelf holder, so rebinding a holder cancels its
     * earlier request; each load is also held by disposable.
     */
    private final Map<ShelfViewHolder, Disposable> channelLoads = new HashMap<>();
    /**
     * True between onResume and onPause, false otherwise; handed to each FeaturedBinder, and being
     * a BehaviorSubject it gives a binder created later the latest value at once.
     */
    private final Subject<Boolean> autoScroll = BehaviorSubject.create();
    /**
     * Selected category index; as a BehaviorSubject it replays the current index each time the
     * session chain re-subscribes, so a new session type reloads the same category.
     */
    private final Subject<Integer> currentCategory = BehaviorSubject.create();

    public static DiscoverFragment newInstance(LeftMenuItem discoverItem) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_DISCOVER_ITEM, discoverItem);
        DiscoverFragment fragment = new DiscoverFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        DPLog.checkpoint(LogTags.LIFECYCLE);
        super.onConfigurationChanged(newConfig);
        updateLandActionBarVisibility(newConfig.orientation);
        // Rebinding every row lets the rows pick up the new configuration.
        if (mVideosSuperview != null && mVideosSuperview.getAdapter() != null) {
            mVideosSuperview.getAdapter().notifyDataSetChanged();
        }
        // A negative index means no category is selected yet, so the tab selector is only told
        // about a valid selection.
        int selectedCategoryIndex = mModel.getSelectedCategoryIndex();
        if (selectedCategoryIndex >= 0) {
            mCategoriesTabView.onConfigurationChanged(selectedCategoryIndex);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DPLog.checkpoint(LogTags.LIFECYCLE);
        View root = inflater.inflate(R.layout.fragment_discover, container, false);

        //views
        mVideosSuperview = root.findViewById(R.id.videos_superview);
        mLoadingProgressView = root.findViewById(R.id.progress);

        mLandFakeActionBar = root.findViewById(R.id.fake_action_bar);
        mCategoriesTabView = root.findViewById(R.id.categories_tabs);

        // Injection runs here, before onViewCreated reads discoverViewModelFactory and setupEvents
        // subscribes to sessionSource.
        CyteroApplication.getInstance().getAppComponent().inject(this);

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Scoped to this fragment through ViewModelProvider, so the same view model is returned on
        // later calls for the same fragment.
        DiscoverViewModel model = new ViewModelProvider(this, discoverViewModelFactory).get(DiscoverViewModel.class);

        // Each emission only redraws the list; the emitted value is not used, and the subscription
        // ends when onDestroyView clears disposable.
        disposable.add(
            model.getLockIconsToShow()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(it -> {
                    if (mVideosSuperview != null && mVideosSuperview.getAdapter() != null) {
                        mVideosSuperview.getAdapter().notifyDataSetChanged();
                    }
                })
        );
    }

    @Override
    protected View getLoadingProgressView() {
        return mLoadingProgressView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        DPLog.checkpoint(LogTags.LIFECYCLE);
        super.onActivityCreated(savedInstanceState);
        mCallbacks = (DiscoveryScreenCallbacks) requireActivity();

        // Routes adapter events to the activity or to this fragment; it is built after mCallbacks
        // is set because the activity-bound methods call it.
        mInnerCallbacks = new InnerDiscoveryCallbacks() {
            @Override
            public void onChannelDetailsClick(Channel channel) {
                mCallbacks.onChannelDetailsClick(channel);
            }

            @Override
            public void onPlaylistSelected(Playlist playlist) {
                mCallbacks.onPlaylistSelected(playlist);
            }

            @Override
            public void onFeaturedVideoClick(FeaturedVideoItem video) {
                DiscoverFragment.this.onFeaturedVideoClick(video);
            }

            @Override
            public void onMoreActionsClicked(Channel channel, int position) {
                List<VideoItem> videos = mModel.getVideos(channel);
                // Drops stale or out-of-range positions; for example with 3 videos, position 3
                // returns without a menu.
                if (videos == null || videos.isEmpty() || position < 0 || position >= videos.size()) {
                    return;
                }
                VideoItem next = videos.get(position);
                if (next == null) {
                    return;
                }
                showContextMenu(channel, next);
            }

            private void showContextMenu(Channel channel, VideoItem next) {
                menuRouter.showMenu(new ContextVideoItem(channel, next, new ArrayList<>()));
            }

            @Override
            public void onContextMenuClicked(FeaturedVideoItem featuredVideoItem) {
                // Only the channel of the pair is used here; the index is ignored.
                Channel channel = mModel.getChannelWithVideoIndex(featuredVideoItem).getFirst();
                showContextMenu(channel, featuredVideoItem);
            }

            @Override
            public void sendChannelSelected(Channel channel, Integer startPosition) {
                DiscoverFragment.this.sendChannelSelected(mModel.getSelectedCategory(), channel, startPosition, mModel.getVideos(channel));
            }

            @Override
            public void loadMoreVideosIfNeeded(RecyclerView videos, Channel channel) {
                DiscoverFragment.this.loadMoreVideosIfNeeded(channel);
            }

            @Override
            public void showOrRequestChannel(Channel channel, ShelfViewHolder holder, ChannelBinder binder) {
                DiscoverFragment.this.showOrRequestChannel(channel, holder, binder);
            }
        };

        // The tab listener and the content chain are set up before showCategories adds the checked
        // default tab.
        setupEvents();

        mCategoriesTabView.setHorizontalScrollBarEnabled(false);
        updateLandActionBarVisibility(getResources().getConfiguration().orientation);

        // A reused fragment instance keeps its categories in the model, so the tabs and the
        // earlier selection are rebuilt from it; otherwise they come from the arguments.
        if (mModel.hasCategories()) {
            showCategories();
        } else {
            Bundle arguments = getArguments();
            if (arguments != null) {
                bindTabs((LeftMenuItem) arguments.getSerializable(ARG_DISCOVER_ITEM));
            }
        }
    }

    @Override
    public void onDestroyView() {
        // clear disposes every subscription but leaves the container usable, so setupEvents can
        // add new ones when the view is recreated.
        disposable.clear();
        // Its loads were already disposed through disposable; emptying the map releases the old
        // holders.
        channelLoads.clear();
        final VideoGroupAdapter adapter = (VideoGroupAdapter)  mVideosSuperview.getAdapter();
        if (adapter != null) {
            adapter.clear();
        }
        mVideosSuperview = null;
        mLoadingProgressView = null;
        mLandFakeActionBar = null;
        mCategoriesTabView = null;
        mCallbacks = null;
        mInnerCallbacks = null;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        DPLog.checkpoint(LogTags.LIFECYCLE);
        super.onResume();
        autoScroll.onNext(true);
    }

    @Override
    public void onPause() {
        DPLog.checkpoint(LogTags.LIFECYCLE);
        super.onPause();
        autoScroll.onNext(false);
    }

    private void setupEvents() {
        // checkedId is stored as the category index, matching the index each tab is added with in
        // showCategories.
        mCategoriesTabView.setOnCheckedChangeListener((radioGroup, checkedId) -> {
            if (mModel.getSelectedCategoryIndex() != checkedId) {
                mModel.setSelectedCategoryIndex(checkedId);
                // A new tab empties the list while its content loads; checking the same tab again
                // skips this but still re-tracks analytics and re-emits the index, which reloads
                // from the cache when present.
                mVideosSuperview.setAdapter(null);
                mCategoriesTabView.startSelectAnimation(checkedId);
            }
            sendSelectedCategory();
            currentCategory.onNext(mModel.getSelectedCategoryIndex());
        });

        // Each session type change restarts from the latest category index, and each switchMap
        // drops the previous inner stream, so a newer tab cancels a pending load and every
        // permission value re-renders the current content.
        disposable.add(
            sessionSource.getSessionType()
                .switchMap(type -> currentCategory)
                .switchMap(this::loadCategoryContent)
                .switchMap(this::combineWithWatchLaterPermission)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showCategoryContent)
        );
    }

    /**
     * Example: the user picks tab 1, then tab 2 before it loads; switchMap disposes the tab 1
     * load, and if it had already succeeded its content is cached but not emitted because the
     * selected index is now 2.
     */
    private Observable<CategoryContent> loadCategoryContent(int position) {
        String categoryId = mModel.getCategoryId(position);

        // Cached content is emitted at once; a spinner left by a cancelled load is hidden.
        if (mModel.hasCategoryContent(categoryId)) {
            hideLoadingProgress();
            return Observable.just(mModel.getCategoryContent(categoryId));
        } else {
            return mDataRepository.getCategoryContent(categoryId)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> showLoadingProgress())
                .doOnSuccess(content -> cacheCategoryContent(categoryId, content, position))
                .filter(t -> position == mModel.getSelectedCategoryIndex())
                .doOnError(e -> {
                    hideLoadingProgress();
                    AlertHelper.toast(getActivity(), e);
                })
                .toObservable()
                .onErrorResumeNext(Observable.empty());
        }
    }

    /**
     * The spinner is hidden on success even when the content is filtered out afterwards.
     */
    private void cacheCategoryContent(String id, CategoryContent content, int position) {
        mModel.saveCategoryContent(id, content);
        hideLoadingProgress();
    }

    /**
     * Emits one pair per permission value, each with the same content.
     */
    private Observable<Pair<CategoryContent, Boolean>> combineWithWatchLaterPermission(CategoryContent content) {
        return permissionsProvider.isWatchLaterEnabled()
            .map(it -> new Pair<>(content, it));
    }

    private void showCategoryContent(Pair<CategoryContent, Boolean> data) {
        showCategoryContent(data.getFirst(), data.getSecond());
    }

    /**
     * A menu item with no tabs leaves the tab bar unbuilt and emits no index, so nothing is
     * loaded.
     */
    private void bindTabs(LeftMenuItem topItem) {
        mModel.setCategories(topItem.getTabs());
        if (mModel.hasCategories()) {
            showCategories();
        }
    }

    private void showCategoryContent(CategoryContent categoryContent, Boolean isWatchLaterEnabled) {
    // Results that arrive after the fragment is detached are dropped.
    if(!isAdded()) return;

        // Groups are shown in this order: featured, playlists, then channels in the order the
        // content lists them.
        List<VideoGroupBinder> groups = new ArrayList<>();
        if (categoryContent.hasFeaturedVideos()) {
            groups.add(new FeaturedBinder(categoryContent.getFeaturedVideos(), touchExplorationStateProvider,
                autoScroll, downloadRepository));
        }
        if (categoryContent.hasPlaylists()) {
            groups.add(new PlaylistsBinder(categoryContent.getPlaylists()));
        }
        for (Channel channel : categoryContent.getChannels()) {
            // Static channels are bound as they are; a dynamic one is replaced by the channel
            // built for its type, and a "watchList" channel is skipped when watch later is
            // disabled.
            if (!channel.isDynamic()) {
                groups.add(new ChannelBinder(channel));
            } else {
                if("watchList".equals(channel.type)) {
                    if(!isWatchLaterEnabled) {
                        continue;
                    }
                }
                groups.add(new ChannelBinder(Channel.getDynamicChannel(channel.type)));
            }
        }

        // A new layout manager and adapter on each render returns the list to its top.
        mVideosSuperview.setLayoutManager(new LinearLayoutManager(getActivity()));
        mVideosSuperview.setAdapter(new VideoGroupAdapter(groups, getContext(), mInnerCallbacks));
    }

    private void showCategories() {
        mCategoriesTabView.clearTabs();

        LayoutInflater inflater = requireActivity().getLayoutInflater();
        int categoriesCount = mModel.getCategoriesCount();

        int defaultCategory;
        // With fewer than two categories the tab bar is hidden and index 0 is emitted directly,
        // since no tab is checked to do it.
        if (categoriesCount < 2) {
            mCategoriesTabView.setVisibility(View.GONE);
            mModel.setSelectedCategoryIndex(0);
            defaultCategory = 0;
            currentCategory.onNext(defaultCategory);
        } else {
            defaultCategory = 0;
            // The earlier selection is matched by id, not by index, so it survives a reordered
            // list; for example, if its id is at index 2, tab 2 is checked, and if the id is
            // missing, tab 0 is.
            Category selectedCategory = mModel.getSelectedCategory();
            if (selectedCategory != null) {
                for (int i = 0; i < categoriesCount; i++) {
                    if (selectedCategory.getId().equals(mModel.getCategoryId(i))) {
                        defaultCategory = i;
                        mModel.setSelectedCategoryIndex(i);
                        break;
                    }
                }
            }

            for (int i = 0; i < categoriesCount; i++) {
                mCategoriesTabView.addTab(inflater, mModel.getCategory(i).getLabel(), i, i == defaultCategory);
            }
        }
    }

    /**
     * Called on every shelf bind: the holder is tagged with the channel and shows its spinner, and
     * any earlier load for that holder is cancelled before the new one starts.
     */
    private void showOrRequestChannel(final Channel channel, final ShelfViewHolder viewHolder, ChannelBinder binder) {
        viewHolder.setChannel(channel);

        viewHolder.setProgressVisible(true);
        viewHolder.setEmptyViewVisible(false);

        Disposable previousLoad = channelLoads.remove(viewHolder);
        if (previousLoad != null) {
            disposable.remove(previousLoad);
        }
        Disposable channelLoad =
            channelDataSource.loadChannel(channel)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    items -> {
                        viewHolder.progress.setVisibility(View.GONE);
                        // A recycled holder may now show another channel; the result is then
                        // dropped, though its spinner is still hidden.
                        if (viewHolder.getChannel().equals(channel)) {
                            showChannel(viewHolder, channel, items);
                        }
                    },
                    e -> {
                        // The failed load stays in channelLoads until the holder is rebound or the
                        // view is destroyed.
                        DPLog.e(e);
                        viewHolder.setProgressVisible(false);
                        viewHolder.setEmptyViewVisible(true);
                    }
                );
        channelLoads.put(viewHolder, channelLoad);
        disposable.add(channelLoad);
    }

    private boolean isRemovableDynamicChannel(final Channel channel) {
        if(channel.isDynamic() && ("continue".equals(channel.type) || "watchList".equals(channel.type))) {
            return true;

        }
        return false;
    }

    private void loadMoreVideosIfNeeded(Channel channel) {
        mDataRepository.loadMoreChannelItemsIfNeeded(channel);
    }

    /**
     * A holder's ChannelAdapter is created on its first bind and reused after that, and submitList
     * replaces its items with the new list.
     */
    private void showChannel(final ShelfViewHolder viewHolder, Channel channel, List<VideoViewData> videoModels) {
        ChannelAdapter adapter = (ChannelAdapter) viewHolder.videos.getAdapter();
        if (adapter == null) {
            adapter = new ChannelAdapter(channel, mChannelSelectedListener, mInnerCallbacks);
            viewHolder.videos.setAdapter(adapter);
        }
        adapter.submitList(videoModels);

        viewHolder.setEmptyViewVisible(videoModels.isEmpty());
        viewHolder.setProgressVisible(false);
    }

    /**
     * Movies open through onMovieSelected; other videos use their index in the owning channel,
     * where a non-negative index opens the channel at that position with its videos, and a
     * negative one opens by the video itself, without the video list for episodes.
     */
    private void onFeaturedVideoClick(FeaturedVideoItem video) {
        if (video.isMovie()) {
            Channel channel = mModel.getChannel(video);
            mChannelSelectedListener.onMovieSelected(channel, video);
        } else {
            Pair<Channel, Integer> channelSelection = mModel.getChannelWithVideoIndex(video);
            Channel channel = channelSelection.getFirst();
            int startPosition = channelSelection.getSecond();

            ArrayList<VideoItem> channelVideos = mModel.getVideos(channel);
            if (startPosition >= 0) {
                // the video belongs to the selected category
                sendChannelSelected(mModel.getSelectedCategory(), channel, startPosition, channelVideos);
            } else {
                if (video.isEpisode()) {
                    sendChannelSelected(mModel.getSelectedCategory(), channel, video);
                } else {
                    sendChannelSelected(mModel.getSelectedCategory(), channel, video, channelVideos);
                }
            }
        }
    }

    @Override
    protected View getLandActionBarView() {
        return this.mLandFakeActionBar;
    }

    @Override
    protected void onVisibilityChanged(final boolean isVisible) {
        super.onVisibilityChanged(isVisible);
        sendSelectedCategory();
    }

    /**
     * Called on tab checks and visibility changes; tracking happens only while the screen is
     * visible and a category is selected, so returning to the screen re-tracks the current
     * category.
     */
    private void sendSelectedCategory() {
        Category category = mModel.getSelectedCategory();
        if (isScreenVisible() && category != null) {
            screenAnalytics.trackScreen(new Screen.DiscoverCategory(category.getLabel(), category.getId()));
        }
    }
}
