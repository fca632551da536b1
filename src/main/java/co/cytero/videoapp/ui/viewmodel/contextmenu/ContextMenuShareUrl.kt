/*
 * Builds the share link for a context-menu video by calling one ShareUrlProvider method chosen
 * from the video's kind. Impl tests the flags in a fixed order: movie, live event, episode, then
 * any other video. An item with several flags set takes the first match. Every call passes the
 * group's baseId and the video's uid.
 */
package co.cytero.videoapp.ui.viewmodel.contextmenu

import co.cytero.core.data.video.ShareUrlProvider

interface ContextMenuShareUrl {

    fun provideShareUrl(item: ContextVideoItem): String

    class Impl(
        private val shareUrlProvider: ShareUrlProvider,
    ) : ContextMenuShareUrl {

        override fun provideShareUrl(item: ContextVideoItem): String {
            val videoGroup = item.group
            val videoItem = item.videoItem
            return when {
                videoItem.isMovie -> {
                    shareUrlProvider.getShareUrlForMovie(
                        groupId = videoGroup.baseId,
                        videoId = videoItem.uid,
                    )
                }

                videoItem.isLiveEvent -> {
                    shareUrlProvider.getShareUrlForLiveEvent(
                        groupId = videoGroup.baseId,
                        videoId = videoItem.uid,
                    )
                }

                // Episode links also need the series id. The `!!` throws NullPointerException when
                // seriesUid is null.
                videoItem.isEpisode -> {
                    shareUrlProvider.getShareUrlForEpisode(
                        groupId = videoGroup.baseId,
                        seriesId = videoItem.seriesUid!!,
                        videoId = videoItem.uid,
                    )
                }

                else -> {
                    shareUrlProvider.getShareUrlForVideo(
                        groupId = videoGroup.baseId,
                        videoId = videoItem.uid,
                    )
                }
            }
        }

    }

}
