/*
 * Builds and caches the content rows for the app from the consumer's left-menu configuration.
 * loadData fetches the consumer, passes its ad config to the ads manager, flattens menu items into
 * categories, drops disabled or unsupported ones, and turns each into either a placeholder
 * (library, live, epg) or repository content with filled channels. The list is then paired with
 * the watch-later permission, each CategoryContent is replaced by its filteredCopy("watchList")
 * when that permission is off, and the result is stored in mCategoryContents, which the getters
 * read, so they see an empty list until loadData emits.
 */
package co.cytero.tvapp;

import android.text.TextUtils;

import co.cytero.common.data.IDataRepository;
import co.cytero.core.api.model.Category;
import co.cytero.core.api.model.CategoryContent;
import co.cytero.core.api.model.Channel;
import co.cytero.core.api.model.Consumer;
import co.cytero.core.api.model.Content;
import co.cytero.core.api.model.EpgCategoryContent;
import co.cytero.core.api.model.LeftMenuItem;
import co.cytero.core.api.model.LiveScheduleCategoryContent;
import co.cytero.core.api.model.MyLibraryCategoryContent;
import co.cytero.core.data.PermissionsProvider;
import co.cytero.videoapp.ads.IAdsManager;
import co.cytero.videoapp.util.ApplicationSettings;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

public class CategoriesLab {
    public IAdsManager mAdsManager;
    public IDataRepository mDataRepository;
    ApplicationSettings appSettings;
    PermissionsProvider permissionsProvider;

    /**
     * Replaced wholesale on each loadData emission rather than mutated, so a list obtained earlier
     * stays as it was.
     */
    private List<Content> mCategoryContents = new ArrayList<>();

    public CategoriesLab(IAdsManager mAdsManager,
                         IDataRepository dataRepository,
                         ApplicationSettings appSettings,
                         PermissionsProvider permissionsProvider) {
        this.mAdsManager = mAdsManager;
        this.mDataRepository = dataRepository;
        this.appSettings = appSettings;
        this.permissionsProvider = permissionsProvider;
    }


    public List<Content> getCategoryContents() {
        return mCategoryContents;
    }

    /**
     * concatMapEager subscribes to all category loads at once yet emits in category order, so rows
     * follow menu order. Repository content that is empty emits nothing and drops out. switchMap
     * rebuilds the list from the already loaded contents on each watch-later value, and every
     * emission overwrites the cache.
     */
    public Observable<List<Content>> loadData() {
        return receiveCategories()
                .flatMapObservable(Observable::fromIterable)
                .filter(category -> category.isEnabled() && isSupported(category))
                .concatMapEager(this::getCategoryContent)
                .toList()
                .toObservable()
                .switchMap(this::combineWithWatchLaterPermission)
                .map(listPair -> processContents(listPair.getFirst(), listPair.getSecond()))
                .doOnNext(contents -> mCategoryContents = contents);
    }


    private List<Content> processContents(List<Content> contents, boolean isWatchLaterEnabled) {
        List<Content> result = new ArrayList<>();

        for (Content content : contents) {
            if (content instanceof CategoryContent) {
                result.add(copyCategoryContent(((CategoryContent) content), isWatchLaterEnabled));
            } else {
                result.add(content);
            }
        }

        return result;
    }

    private CategoryContent copyCategoryContent(CategoryContent content, boolean isWatchLaterEnabled) {
        // A filtered copy is made only when watch later is off; otherwise the same instance is
        // kept.
        return !isWatchLaterEnabled ? content.filteredCopy("watchList")
                                    : content;
    }

    /**
     * With user auth enabled every category passes; otherwise the library and subscribe templates
     * are rejected, e.g. template "library" with auth off gives false.
     */
    private boolean isSupported(Category category) {
        return appSettings.isUserAuthEnabled()
                || (!"library".equals(category.getTemplate()) && !"subscribe".equals(category.getTemplate()));
    }

    private Observable<Pair<List<Content>, Boolean>> combineWithWatchLaterPermission(List<Content> contents) {
        return permissionsProvider.isWatchLaterEnabled()
                .map(isEnabled -> new Pair<>(contents, isEnabled));
    }

    /**
     * Placeholder templates need no repository call; epg also needs a non-empty id and label,
     * otherwise it falls through to the repository fetch.
     */
    private Observable<Content> getCategoryContent(Category category) {
        if ("library".equals(category.getTemplate())) {
            return Observable.just(new MyLibraryCategoryContent(category.getId(), category.getLabel()));
        }
        if ("live".equals(category.getTemplate())) {
            return Observable.just(new LiveScheduleCategoryContent(category.getId(), category.getLabel()));
        }
        if ("epg".equals(category.getTemplate()) && !TextUtils.isEmpty(category.getLabel()) && !TextUtils.isEmpty(category.getId())
        ) {
            return Observable.just(new EpgCategoryContent(category.getId(), category.getLabel()));
        }
        return mDataRepository.getCategoryContent(category.getId())
                .toObservable()
                .filter(content -> !content.isEmpty())
                .map(content -> {
                    // Stamping the category id and label here is what lets getCategoryContentById
                    // match this content later.
                    content.setCategoryId(category.getId());
                    content.setTitle(category.getLabel());
                    return content;
                })
                .flatMap(this::fillChannels);

    }

    private Single<ArrayList<Category>> receiveCategories() {
        return mDataRepository.getConsumer()
                .map(consumer -> {
                    // Side effect: the ad base config is set from the consumer before any category
                    // content loads.
                    mAdsManager.setBaseConfig(consumer.getAdsConfig());
                    return extractCategories(consumer);
                });
    }

    /**
     * Dynamic channels are swapped for Channel.getDynamicChannel of their type, then each channel
     * waits for its first items load; results keep the original order and replace the content's
     * channels. A channel whose load completes without emitting is left out.
     */
    private Observable<CategoryContent> fillChannels(CategoryContent content) {
        return Observable.fromIterable(content.getChannels())
                .map(channel -> channel.isDynamic() ? Channel.getDynamicChannel(channel.type) : channel)
                .concatMapEager(this::fillChannel)
                .toList()
                .map(channels -> {
                    content.setChannels(channels);
                    return content;
                })
                .toObservable();
    }

    private ArrayList<Category> extractCategories(Consumer consumer) {
        final ArrayList<Category> categories = new ArrayList<>();

        // A library item becomes one category built from the item itself; any other item
        // contributes only tabs whose template is discover, epg or live (case-insensitive), and a
        // null tab list adds nothing.
        for (final LeftMenuItem item : consumer.getLeftMenuItems()) {
            if (item.getType().equalsIgnoreCase("library")) {
                categories.add(new Category(
                        item.isEnabled(),
                        item.getId(),
                        item.getLabel(),
                        item.getOrder(),
                        item.getType()
                ));
            } else {
                final List<Category> tabs = item.getTabs();

                if (tabs != null) {
                    for (final Category category : tabs) {
                        if ("discover".equalsIgnoreCase(category.getTemplate())
                                || "epg".equalsIgnoreCase(category.getTemplate())
                                || "live".equalsIgnoreCase(category.getTemplate())) {
                            categories.add(category);
                        }
                    }
                }
            }
        }
        return categories;
    }

    /**
     * take(1) ends the subscription after the first load, and the loaded items are discarded in
     * favour of the channel itself.
     */
    public Observable<Channel> fillChannel(Channel channel) {
        return mDataRepository.onChannelItemsLoaded(channel)
                .take(1)
                .map(videoItems -> channel);
    }

    public CategoryContent getCategoryContentById(String id) {
        // Linear scan returning the first match; id must be non-null, and null comes back when
        // nothing matches or loadData has not emitted yet.
        for (Content categoryContent : mCategoryContents) {
            if (categoryContent instanceof CategoryContent && id.equals(categoryContent.getCategoryId())) {
                return (CategoryContent) categoryContent;
            }
        }

        return null;
    }
}
