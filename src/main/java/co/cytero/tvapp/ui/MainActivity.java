/*
 * Hosts the TV main screen: once injected, it places MainFragment in the frame container and,
 * while started, turns MenuRouter signals into UI actions. Show and close signals add or pop the
 * guided context menu, while menu events open the auth, details or playback screens. Failures of
 * the remove-from-continue-watching task show a short toast. Playback goes through playVideo,
 * which may record an analytics failure before launching the video activity, and
 * showSubscriptionScreen opens the bundles screen when the bundle delegate accepts the error.
 */
package co.cytero.tvapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.leanback.app.GuidedStepSupportFragment;

import co.cytero.common.cache.ICacheRepository;
import co.cytero.common.data.IDataRepository;
import co.cytero.common.data.LoadUrlException;
import co.cytero.core.analytics.FailedReason;
import co.cytero.core.analytics.PlaybackAnalytics;
import co.cytero.core.api.model.Channel;
import co.cytero.core.api.model.VideoItem;
import co.cytero.core.data.entity.ChannelId;
import co.cytero.core.data.entity.VideoId;
import co.cytero.core.ui.viewmodel.bundles.BundleArgs;
import co.cytero.core.ui.viewmodel.bundles.ContentMetadata;
import co.cytero.tvapp.domain.bundle.BundleDelegate;
import co.cytero.tvapp.ui.activity.BundlesActivity;
import co.cytero.tvapp.ui.activity.InactiveLiveEventActivity;
import co.cytero.tvapp.ui.activity.base.NonRecoverableActivity;
import co.cytero.tvapp.ui.contextmenu.ContextMenuGuidedFragment;
import co.cytero.videoapp.R;
import co.cytero.videoapp.CyteroApplication;
import co.cytero.videoapp.data.Session;
import co.cytero.videoapp.ui.IRouter;
import co.cytero.videoapp.ui.IRouterActivity;
import co.cytero.videoapp.ui.MainRouter;
import co.cytero.videoapp.ui.MainRouterTVImpl;
import co.cytero.videoapp.ui.viewmodel.contextmenu.MenuRouter;
import co.cytero.videoapp.ui.viewmodel.contextmenu.tasks.RemoveFromContinueWatchingTask;
import co.cytero.videoapp.ui.viewmodel.worker.TaskScheduler;
import co.cytero.videoapp.ui.viewmodel.worker.TaskStatus;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import javax.inject.Inject;

import tv.powr.contentDetails.movieDetails.ui.TvMovieDetailsActivity;
import tv.powr.contentDetails.seriesDetails.ui.TvSeriesDetailsActivity;

public class MainActivity extends NonRecoverableActivity implements IRouterActivity<IRouter> {

    /**
     * Set by the component inject call in onCreate, so none of the injected fields are assigned
     * when that call is skipped.
     */
    @Inject
    public ICacheRepository mCacheRepository;
    @Inject
    public IDataRepository mDataRepository;

    @Inject
    public BundleDelegate bundleDelegate;

    @Inject
    MenuRouter menuRouter;

    @Inject
    PlaybackAnalytics playbackAnalytics;

    @Inject
    TaskScheduler taskScheduler;

    /**
     * Created in the constructor with this activity, so it exists before onCreate and is what
     * getRouter returns.
     */
    private final MainRouter mRouter;

    /**
     * Holds the subscriptions made in onStart; onStop clears them so each start subscribes afresh,
     * and onDestroy disposes the container.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    public MainActivity() {
        super(R.layout.tv_activity_main);
        mRouter = new MainRouterTVImpl(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the task is being recreated, both injection and fragment setup are skipped.
        if (isTaskRecreating())
            return;

        CyteroApplication.getInstance().getAppComponent().inject(this);

        MainFragment fragment = MainFragment.newInstance();
        // replace drops any fragment already in the container, so repeated creation never stacks
        // MainFragments there.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Subscriptions live only between onStart and onStop, and every stream is observed on the
        // main thread because the handlers touch fragments or start activities.
        disposables.addAll(
                menuRouter.getShowMenu().observeOn(AndroidSchedulers.mainThread()).subscribe(unit -> {
                    // Add menu guided fragment
                    GuidedStepSupportFragment.add(getSupportFragmentManager(), ContextMenuGuidedFragment.newInstance());
                }),
                menuRouter.getClose().observeOn(AndroidSchedulers.mainThread()).subscribe(unit -> {
                    // Close menu guided fragment
                    GuidedStepSupportFragment currentFragment = GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(getSupportFragmentManager());
                    // Flag 1 is the inclusive pop, so the current guided step is removed along
                    // with anything above it.
                    currentFragment.popBackStackToGuidedStepSupportFragment(currentFragment.getClass(), 1);
                }),
                Observable.wrap(menuRouter).observeOn(AndroidSchedulers.mainThread()).subscribe(event -> {
                    if (event instanceof MenuRouter.Event.ShowAuth) {
                        mRouter.showAuthScreen("browse", false, 1098);
                    } else if (event instanceof MenuRouter.Event.ShowInfo) {
                        MenuRouter.Event.ShowInfo showInfo = (MenuRouter.Event.ShowInfo) event;
                        VideoItem videoItem = showInfo.getVideo().getVideoItem();
                        Channel channel = (Channel) showInfo.getVideo().getGroup();

                        // Movies and series open their details screens and live events the
                        // inactive live event screen; any other item kind does nothing.
                        if (videoItem.isMovie()) {
                            startActivity(TvMovieDetailsActivity.Companion.intent(this,
                                    new VideoId(videoItem.getUid()), new ChannelId(channel.code)));
                        } else if (videoItem.isSeries()) {
                            startActivity(TvSeriesDetailsActivity.Companion.intent(this,
                                    new VideoId(videoItem.getUid()), new ChannelId(channel.code)));
                        } else if (videoItem.isLiveEvent()) {
                            InactiveLiveEventActivity.Companion.show(this, videoItem.getUid(), channel.code );
                        }
                    } else if (event instanceof MenuRouter.Event.Play) {
                        VideoItem videoItem = ((MenuRouter.Event.Play) event).getVideo().getVideoItem();
                        Channel channel = (Channel) ((MenuRouter.Event.Play) event).getVideo().getGroup();
                        playVideo(channel, videoItem);
                    } else if (event instanceof MenuRouter.Event.Resume) {
                        VideoItem videoItem = ((MenuRouter.Event.Resume) event).getVideo().getVideoItem();
                        Channel channel = (Channel) ((MenuRouter.Event.Resume) event).getVideo().getGroup();
                        // Resume takes the same path as Play, and no position is passed to
                        // playVideo.
                        playVideo(channel, videoItem);
                    }
                }),
                taskScheduler.subscribeForTaskInfo(RemoveFromContinueWatchingTask.class)
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(taskInfo -> {
                    // Only failed statuses are reported; any other status is ignored.
                    if (taskInfo.getTaskStatus() instanceof TaskStatus.Failed) {
                        Toast.makeText(this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    }
                })
        );
    }

    @Override
    protected void onStop() {
        // clear, unlike dispose, leaves the container usable so the next onStart can add to it
        // again.
        disposables.clear();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        disposables.dispose();
        super.onDestroy();
    }

    @Override
    public IRouter getRouter() {
        return mRouter;
    }

    public void onLiveEventSelected(Channel channel, VideoItem videoItem) {
        playVideo(channel, videoItem);
    }

    public void onInactiveLiveEventSelected(Channel channel, VideoItem videoItem) {
        InactiveLiveEventActivity.Companion.show(this, videoItem.getUid(), channel.code);
    }

    public void playVideo(Channel channel, VideoItem videoItem) {
        // A login-only item requested by an anonymous session is logged as a private failure, but
        // the video activity is started either way.
        if ("requires login".equalsIgnoreCase(videoItem.getAccessType())
                && Session.getInstance().isAnonymous()
        ) {
            playbackAnalytics.trackVideoFailed(videoItem, channel, FailedReason.PRIVATE);
        }
        startVideoActivity(channel, videoItem);
    }

    public void startVideoActivity(Channel channel, VideoItem videoItem) {
        Intent intent = new Intent(this, VideoExampleActivity.class);
        // Only the uid and channel id travel in the intent, under these keys.
        intent.putExtra("videoUid", videoItem.getUid());
        intent.putExtra("channelId", channel.getChannelId());
        startActivity(intent);
    }

    public void showSubscriptionScreen(LoadUrlException.PaymentRequired.Bundle urlException, VideoItem videoItem) {
        // Does nothing when the delegate cannot handle bundled video errors.
        if (bundleDelegate.canHandleBundledVideoError()) {
            String title;
            // Movies and live events use their own title, episodes their series title or an empty
            // string when series data is missing, and anything else, including a null item, gets
            // null; for example, an episode with no series data yields an empty title.
            if (videoItem != null) {
                if (videoItem.isMovie() || videoItem.isLiveEvent()) {
                    title = videoItem.getTitle();
                } else if (videoItem.isEpisode()) {
                    title = videoItem.getSeriesData() != null ? videoItem.getSeriesData().getTitle() : "";
                } else {
                    title = null;
                }
            } else {
                title = null;
            }
            // The exception's bundle ids, recommended bundle id, product ids and playable id pass
            // straight into the product arguments.
            BundlesActivity.Companion.show(
                    this,
                    new BundleArgs.Product(urlException.getBundleIds(), urlException.getRecommendedBundleId(), urlException.getProductIds(), urlException.getPlayableId(), new ContentMetadata(title))
            );
        }
    }

}
