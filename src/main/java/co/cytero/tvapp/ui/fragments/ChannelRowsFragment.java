/*
 * Shows one category as Leanback rows: an optional featured row followed by one row per channel,
 * whose cards fill in as that channel's items arrive. The category id given to newInstance is read
 * from the arguments and resolved through CategoriesLab. onViewCreated builds the rows, tells the
 * host that data is ready, then subscribes to each channel's item stream, and each emission
 * replaces that row's cards. Row adapters are cached in a map and reused across rebuilds. Clicks
 * open detail screens or start playback through MainActivity, and long clicks open a context menu.
 */
package co.cytero.tvapp.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.DiffCallback;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.OnItemViewClickedListener;

import co.cytero.common.cache.ICacheRepository;
import co.cytero.common.data.IDataRepository;
import co.cytero.core.analytics.ScreenAnalytics;
import co.cytero.core.analytics.core.Screen;
import co.cytero.core.api.model.CategoryContent;
import co.cytero.core.api.model.Channel;
import co.cytero.core.api.model.FeaturedVideoItem;
import co.cytero.core.api.model.VideoItem;
import co.cytero.core.data.entity.ChannelId;
import co.cytero.core.data.entity.VideoId;
import co.cytero.extenstions.ChannelKt;
import co.cytero.tvapp.CategoriesLab;
import co.cytero.tvapp.ChannelArrayObjectAdapter;
import co.cytero.tvapp.Utils;
import co.cytero.tvapp.models.Card;
import co.cytero.tvapp.models.CardListRow;
import co.cytero.tvapp.models.CardRow;
import co.cytero.tvapp.presenters.DiscoverPresenterSelector;
import co.cytero.tvapp.presenters.ShadowRowPresenterSelector;
import co.cytero.tvapp.ui.MainActivity;
import co.cytero.tvapp.ui.rowSupposrtFragment.ExpandedRowSupportFragment;
import co.cytero.videoapp.R;
import co.cytero.videoapp.CyteroApplication;
import co.cytero.videoapp.ui.viewmodel.contextmenu.ContextVideoItem;
import co.cytero.videoapp.ui.viewmodel.contextmenu.MenuRouter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import tv.powr.contentDetails.movieDetails.ui.TvMovieDetailsActivity;
import tv.powr.contentDetails.seriesDetails.ui.TvSeriesDetailsActivity;

public class ChannelRowsFragment extends ExpandedRowSupportFragment {

  /**
   * Argument key for the category id; newInstance writes it and getCategoryContent reads it.
   */
  private static final String CATEGORY_ID = "category_id";

  @Inject
  CategoriesLab categoriesLab;
  @Inject
  public ICacheRepository mCacheRepository;
  @Inject
  public IDataRepository mDataRepository;
  @Inject
  ScreenAnalytics screenAnalytics;

  /**
   * Last clicked card, set by the click listener and read in onActivityResult; it is null until
   * the first click.
   */
  private Card selectedCard = null;
  @Inject
  MenuRouter menuRouter;

  /**
   * Keyed by channel code, or by row title when there is none. Entries are never removed, so an
   * adapter and its cards outlive a row rebuild.
   */
  private final Map<String, ChannelArrayObjectAdapter> channelArrayObjectAdapters = new HashMap<>();
  /**
   * Nothing is added to disposables in this class; videosDisposable holds one subscription per
   * channel from requestVideos.
   */
  private final CompositeDisposable disposables = new CompositeDisposable();
  private final CompositeDisposable videosDisposable = new CompositeDisposable();
  /**
   * Current rows in display order. requestVideos finds rows here by channel, and its error handler
   * pushes this list back into mRowsAdapter.
   */
  private final List<CardListRow> rows = new ArrayList<>();

  /**
   * Picks the series, movie or episode item for both plain and featured cards of that type; any
   * other type falls back to the card's video. The menu gets that item together with the card's
   * channel.
   */
  private final Function1<Card, Unit> longClickListener = card -> {
    final VideoItem videoItem;
    switch (card.getType()) {
      case SERIES:
      case SERIES_FEATURED:
        videoItem = card.getSeries();
        break;
      case MOVIE:
      case MOVIE_FEATURED:
        videoItem = card.getMovie();
        break;
      case EPISODE:
      case EPISODE_FEATURED:
        videoItem = card.getEpisode();
        break;
      default:
        videoItem = card.getVideo();
    }
    menuRouter.showMenu(new ContextVideoItem(card.getChannel(), videoItem));
    return Unit.INSTANCE;
  };

  private final ArrayObjectAdapter mRowsAdapter =
      new ArrayObjectAdapter(new ShadowRowPresenterSelector());

  /**
   * Injection runs in the constructor, so fields are ready before any lifecycle callback,
   * including for instances built by newInstance.
   */
  public ChannelRowsFragment() {
    CyteroApplication.getInstance().getAppComponent().inject(this);

    setAdapter(mRowsAdapter);

    // Series and movie cards break out of the switch to start a details activity for the item uid
    // and channel code. Every other branch returns after handing playback to MainActivity, so only
    // those two reach startActivity.
    setOnItemViewClickedListener((OnItemViewClickedListener) (itemViewHolder, item, rowViewHolder, row) -> {
      Card card = (Card) item;
      this.selectedCard = card;
      Intent videoIntent;
      switch (card.getType()) {
        case SERIES:
        case SERIES_FEATURED:
          videoIntent = TvSeriesDetailsActivity.Companion
              .intent(requireContext(), new VideoId(card.getSeries().getUid()),
                  new ChannelId(card.getChannel().code));
          break;
        case MOVIE:
        case MOVIE_FEATURED:
          videoIntent = TvMovieDetailsActivity.Companion
              .intent(requireContext(), new VideoId(card.getMovie().getUid()),
                  new ChannelId(card.getChannel().code));
          break;
        case LIVE_EVENT_FEATURED:
        case LIVE_EVENT:
          // A live event with no video or no channel does nothing. Otherwise, whether it has
          // started decides between playing it and the inactive-event handling.
          if (card.getVideo() != null && card.getChannel() != null) {
            if (card.getVideo().isLiveEventStarted()) {
              getMainActivity().playVideo(card.getChannel(), card.getVideo());
            } else {
              getMainActivity().onInactiveLiveEventSelected(card.getChannel(), card.getVideo());
            }
          }
          return;
        case EPISODE_FEATURED:
          getMainActivity().playVideo(card.getChannel(), card.getEpisode());
          return;
        default:
          getMainActivity().playVideo(card.getChannel(), card.getVideo());
          return;
      }
      requireActivity().startActivity(videoIntent);
    });
  }

  /**
   * Use this rather than the bare constructor, since getCategoryContent calls requireArguments,
   * which throws when no arguments were set.
   */
  public static ChannelRowsFragment newInstance(String categoryId) {
    final ChannelRowsFragment fragment = new ChannelRowsFragment();

    final Bundle args = new Bundle();
    args.putString(CATEGORY_ID, categoryId);
    fragment.setArguments(args);

    return fragment;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Request code 1 with RESULT_OK starts the video of the last clicked card through
    // MainActivity.
    if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
      getMainActivity().startVideoActivity(selectedCard.getChannel(), selectedCard.getVideo());
    }
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    final CategoryContent categoryContent = getCategoryContent();
    // If the category id resolves to nothing, the view stays empty and no stream is subscribed.
    if (categoryContent != null) {
      createRows(categoryContent);
      // The rows are in the adapter before the host is told data is ready, and loading starts only
      // afterwards, so the host first sees the initial rows.
      getMainFragmentAdapter().getFragmentHost().notifyDataReady(getMainFragmentAdapter());
      requestVideos(categoryContent);
    }
  }

  private void requestVideos(final CategoryContent categoryContent) {
    // Clearing first drops subscriptions from an earlier view, so a repeated onViewCreated never
    // leaves two streams updating one row.
    videosDisposable.clear();
    for (Channel channel : categoryContent.getChannels()) {
      // On error, the row list is set on mRowsAdapter again. Under RxJava, that channel's stream
      // then ends, while the other channels keep theirs.
      videosDisposable.add(
          mDataRepository.onChannelItemsLoaded(channel)
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(list -> {
                // Linear scan per emission: every row whose channel equals this one gets a new
                // card list built from the whole emitted list at offset 0. The list is applied
                // through the adapter's diff callback rather than by clearing it.
                for (CardListRow row : rows) {
                  if (channel.equals(row.channel)) {
                    ((ChannelArrayObjectAdapter) row.getAdapter()).setItems(
                        new ArrayList<>(Utils.createCardsList(channel, 0, list)),
                        ChannelArrayObjectAdapter.DiffUtil.instance);
                  }
                }
              }, e -> mRowsAdapter.setItems(rows, DiffUtil.instance))
      );
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Tracking runs on every resume, not just the first, and only when the category has both an id
    // and a title.
    final CategoryContent categoryContent = getCategoryContent();
    if (categoryContent == null) return;

    final String categoryId = categoryContent.getCategoryId();
    final String categoryName = categoryContent.getTitle();
    if (categoryId != null && categoryName != null) {
      screenAnalytics.trackScreen(new Screen.DiscoverCategory(categoryName, categoryId));
    }
  }

  private CategoryContent getCategoryContent() {
    // Resolved anew on each call rather than stored in the fragment.
    String categoryId = requireArguments().getString(CATEGORY_ID);
    return categoriesLab.getCategoryContentById(categoryId);
  }

  @SuppressWarnings("deprecation")
  private void createRows(CategoryContent categoryContent) {
    // Rows are rebuilt from scratch, but createCardRow may return cached adapters, so a channel
    // row keeps the cards it already had.
    rows.clear();
    if (categoryContent.hasFeaturedVideos()) {
      CardRow cardRow = new CardRow(getString(R.string.featured));
      List<Card> cards = new ArrayList<>();
      FeaturedVideoItem[] featuredVideoItemArray = categoryContent.getFeaturedVideos();
      // A null array still yields an empty featured row, because the row is added whenever
      // hasFeaturedVideos is true.
      if (featuredVideoItemArray != null)
        for (FeaturedVideoItem featuredVideoItem : featuredVideoItemArray) {
          Card card = new Card();
          final String videoType = featuredVideoItem.getVideoType();
          // Items with no type, or with a type other than episode, video, extra, liveEvent, series
          // or movie, are skipped and get no card.
          if (videoType == null) {
            continue;
          }
          // Every featured card is 640 by 360. The image comes from the thumbnail for episodes and
          // videos, the background for series and the movie poster for movies.
          switch (videoType) {
            case "episode":
              card.setEpisode(featuredVideoItem);
              card.setType(Card.Type.EPISODE_FEATURED);
              card.setWidth(640);
              card.setHeight(360);
              card.setThumbnail(featuredVideoItem.getThumbnail());
              card.setTitle(featuredVideoItem.getTitle());
              cards.add(card);
              break;
            case "video":
            case "extra":
            case "liveEvent":
              card.setVideo(featuredVideoItem);
              if (videoType.equals("liveEvent")) {
                card.setType(Card.Type.LIVE_EVENT_FEATURED);
              } else {
                card.setType(Card.Type.VIDEO_FEATURED);
              }
              card.setWidth(640);
              card.setHeight(360);
              card.setThumbnail(featuredVideoItem.getThumbnail());
              card.setTitle(featuredVideoItem.getTitle());
              cards.add(card);
              break;
            case "series":
              card.setSeries(featuredVideoItem);
              card.setType(Card.Type.SERIES_FEATURED);
              card.setWidth(640);
              card.setHeight(360);
              card.setThumbnail(featuredVideoItem.getBackground());
              card.setTitle(featuredVideoItem.getTitle());
              cards.add(card);
              break;
            case "movie":
              card.setMovie(featuredVideoItem);
              card.setType(Card.Type.MOVIE_FEATURED);
              card.setWidth(640);
              card.setHeight(360);
              card.setThumbnail(featuredVideoItem.getMoviePoster());
              card.setTitle(featuredVideoItem.getTitle());
              cards.add(card);
              break;
            default:
              continue;
          }
          // The card is already in the list, but it is the same object, so setting its channel
          // here still reaches the row. If getChannel is null and a primary channel exists, a
          // channel is built from the primary channel. Otherwise, an empty getAllChannels gives a
          // featured channel made from the video type, and anything else uses the first channel.
          Channel channel;
          if (featuredVideoItem.getChannel() == null && featuredVideoItem.getPrimaryChannel() != null) {
            switch (videoType) {
                // The default label sits before episode and shares its body, so video, extra and
                // liveEvent items also get "any" as the third argument.
                default:
              case "episode":
                channel = new Channel(featuredVideoItem.getPrimaryChannel(),
                  featuredVideoItem.getPrimaryChannel(),
                  "any");
                break;
              case "series":
                channel = new Channel(featuredVideoItem.getPrimaryChannel(),
                  featuredVideoItem.getPrimaryChannel(),
                  "series");
                break;
              case "movie":
                channel = new Channel(featuredVideoItem.getPrimaryChannel(),
                  featuredVideoItem.getPrimaryChannel(),
                  "movies");
                break;
            }
          } else if (featuredVideoItem.getAllChannels().isEmpty()) {
            channel = ChannelKt.FeaturedChannel(featuredVideoItem.getVideoType());
          } else {
            channel = featuredVideoItem.getFirstChannel();
          }
          card.setChannel(channel);
        }
      cardRow.setCards(cards);
      // The featured row has no channel, so its adapter is cached under the row title and
      // requestVideos never updates it.
      rows.add(createCardRow(cardRow, null));
    }

    for (Channel channel : categoryContent.getChannels()) {
      // Null channels are skipped. Each other channel starts with the cards createCardsList
      // returns for an empty list and is filled when requestVideos receives its items.
      if (channel != null) {
        CardRow cardRow = new CardRow(channel.title);
        cardRow.setCards(
            Utils.createCardsList(channel, 0, new ArrayList<>()));
        rows.add(createCardRow(cardRow, channel));
      }
    }

    //noinspection unchecked
    mRowsAdapter.setItems(rows, DiffUtil.instance);
  }

  /**
   * Assumes the host is a MainActivity; any other host makes the cast throw, and before attach it
   * returns null.
   */
  public MainActivity getMainActivity() {
    return ((MainActivity) getActivity());
  }

  private CardListRow createCardRow(CardRow cardRow, Channel channel) {
    final ChannelArrayObjectAdapter adapter;

    // Adapters are cached by channel code, or by row title for rows without one, so channels
    // with the same title keep separate adapters.
    final String adapterKey =
        channel != null && channel.code != null ? channel.code : cardRow.getTitle();
    // A new adapter is seeded with the row's cards and given mDataRepository's
    // loadMoreChannelItemsIfNeeded as a callback. A cached adapter is returned as it is, and the
    // cards in cardRow are then ignored.
    if (channelArrayObjectAdapters.get(adapterKey) == null) {
      final DiscoverPresenterSelector discoverPresenterSelector =
          new DiscoverPresenterSelector(longClickListener);
      adapter = new ChannelArrayObjectAdapter(
          discoverPresenterSelector, channel, mDataRepository::loadMoreChannelItemsIfNeeded
      );

      channelArrayObjectAdapters.put(adapterKey, adapter);
      for (Card card : cardRow.getCards()) {
        adapter.add(card);
      }
    } else {
      adapter = channelArrayObjectAdapters.get(adapterKey);
    }

    // The header id is the title's hash code, so rebuilding a row with the same title yields the
    // same id each time.
    HeaderItem headerItem = new HeaderItem(cardRow.getTitle().hashCode(), cardRow.getTitle());
    return new CardListRow(headerItem, adapter, cardRow, channel);
  }

  @Override
  public void onDestroyView() {
    // clear disposes the current subscriptions but leaves the containers usable, so a recreated
    // view can subscribe again.
    disposables.clear();
    videosDisposable.clear();
    super.onDestroyView();
  }

  @SuppressWarnings("deprecation")
  @Override
  public void onDestroy() {
    // dispose is final; anything added to these containers afterwards is disposed at once.
    disposables.dispose();
    videosDisposable.dispose();
    super.onDestroy();
  }

  /**
   * Diff rules for the outer rows: equal ids mean the same row, and equal titles mean unchanged
   * content. Card changes inside a row therefore never mark the outer row as changed; those go
   * through each row's own adapter.
   */
  private static class DiffUtil extends DiffCallback<CardListRow> {
    public static final DiffCallback<CardListRow> instance = new DiffUtil();

    @Override
    public boolean areItemsTheSame(@NonNull CardListRow oldItem, @NonNull CardListRow newItem) {
      return oldItem.getId() == newItem.getId();
    }

    @Override
    public boolean areContentsTheSame(@NonNull CardListRow oldItem, @NonNull CardListRow newItem) {
      return TextUtils.equals(oldItem.getCardRow().getTitle(), newItem.getCardRow().getTitle());
    }
  }
}
