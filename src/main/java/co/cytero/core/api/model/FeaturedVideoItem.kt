package co.cytero.core.api.model

/**
 * An item of a category's featured carousel: the "data" of a featured entry ({channel, data}).
 * CategoryContent sets its primary channel from the entry's channel.
 */
class FeaturedVideoItem : VideoItem()
