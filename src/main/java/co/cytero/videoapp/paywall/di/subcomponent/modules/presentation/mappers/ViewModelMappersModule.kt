/*
 * Dagger module that builds the paywall's presentation mappers: the mapper from
 * PayWallSubscriptionInfo to PayWallViewData, the purchase-status mapper and the perk-status
 * mapper. The view-data mapper is assembled from a price-description mapper and a buy-title
 * mapper, and the price-description mapper in turn wraps the trial and full-price mappers. Each
 * leaf mapper takes StringResources for its text. None of the bindings is scoped, so each
 * injection builds new instances of the whole chain.
 */
package co.cytero.videoapp.paywall.di.subcomponent.modules.presentation.mappers

import co.cytero.common.patterns.Mapper
import co.cytero.common.presentation.models.PresentationPurchaseStatus
import co.cytero.common.presentation.viewmodel.mappers.PurchaseStatusMapper
import co.cytero.core.data.platform.StringResources
import co.cytero.videoapp.paywall.domain.entities.PayWallSubscription
import co.cytero.videoapp.paywall.domain.entities.PayWallSubscriptionInfo
import co.cytero.videoapp.paywall.domain.entities.Perk
import co.cytero.videoapp.paywall.presentation.entities.PayWallViewData
import co.cytero.videoapp.paywall.presentation.entities.PerkStatus
import co.cytero.videoapp.paywall.presentation.viewmodel.mappers.BuyTitleMapper
import co.cytero.videoapp.paywall.presentation.viewmodel.mappers.PayWallViewDataMapper
import co.cytero.videoapp.paywall.presentation.viewmodel.mappers.perks.PerksStatusMapper
import co.cytero.videoapp.paywall.presentation.viewmodel.mappers.price.FullPriceDescriptionMapper
import co.cytero.videoapp.paywall.presentation.viewmodel.mappers.price.PriceDescriptionMapper
import co.cytero.videoapp.paywall.presentation.viewmodel.mappers.price.TrialPriceDescriptionMapper
import co.cytero.videoapp.services.purchase.PurchaseService
import dagger.Module
import dagger.Provides
import javax.inject.Named

/**
 * The four PayWallSubscription-to-String mappers share one type, so each is told apart by name.
 */
@Module
internal object ViewModelMappersModule {
    /**
     * A provider and its consumer must name the same constant, otherwise Dagger cannot match the
     * String mapper bindings and the graph fails to compile.
     */
    private const val PRICE_DESCRIPTION = "priceDescription"
    private const val TRIAL_PRICE_DESCRIPTION = "trialPriceDescription"
    private const val FULL_PRICE_DESCRIPTION = "fullPriceDescription"
    private const val BUY_TITLE = "buyTitle"

    /**
     * Top of the chain. Dagger resolves the price-description and buy-title mappers by name and
     * the perk mapper by its type, which no other binding here shares, so it needs no name.
     */
    @Provides
    fun providePayWallViewDataMapper(
        @Named(PRICE_DESCRIPTION) priceDescriptionMapper: Mapper<PayWallSubscription, String>,
        @Named(BUY_TITLE) buyTitleMapper: Mapper<PayWallSubscription, String>,
        perkMapper: Mapper<List<Perk>, List<PerkStatus>>
    ): Mapper<PayWallSubscriptionInfo, PayWallViewData> =
        PayWallViewDataMapper(priceDescriptionMapper, buyTitleMapper, perkMapper)

    /**
     * Reuses the common PurchaseStatusMapper to turn PurchaseService.PurchaseStatus into the
     * shared PresentationPurchaseStatus.
     */
    @Provides
    fun providePurchaseStatusMapper(
        stringResources: StringResources
    ): Mapper<PurchaseService.PurchaseStatus, PresentationPurchaseStatus> = PurchaseStatusMapper(stringResources)

    /**
     * Left unnamed because it is the only binding from List<Perk> to List<PerkStatus>, which
     * PayWallViewDataMapper consumes.
     */
    @Provides
    fun providePerkStatusMapper(stringResources: StringResources): Mapper<List<Perk>, List<PerkStatus>> =
        PerksStatusMapper(stringResources)

    /**
     * Wraps the trial and full-price mappers in PriceDescriptionMapper, which produces the single
     * price description that the view data uses.
     */
    @Provides
    @Named(PRICE_DESCRIPTION)
    fun providePriceDescriptionMapper(
        @Named(TRIAL_PRICE_DESCRIPTION) trialMapper: Mapper<PayWallSubscription, String>,
        @Named(FULL_PRICE_DESCRIPTION) fullPriceMapper: Mapper<PayWallSubscription, String>
    ): Mapper<PayWallSubscription, String> = PriceDescriptionMapper(trialMapper, fullPriceMapper)

    /**
     * Only PriceDescriptionMapper consumes this binding, through its name.
     */
    @Provides
    @Named(TRIAL_PRICE_DESCRIPTION)
    fun provideTrialPriceDescriptionMapper(stringResources: StringResources): Mapper<PayWallSubscription, String> =
        TrialPriceDescriptionMapper(stringResources)

    /**
     * Only PriceDescriptionMapper consumes this binding, through its name.
     */
    @Provides
    @Named(FULL_PRICE_DESCRIPTION)
    fun provideFullPriceDescriptionMapper(stringResources: StringResources): Mapper<PayWallSubscription, String> =
        FullPriceDescriptionMapper(stringResources)

    /**
     * Consumed by the view-data mapper under the BUY_TITLE name.
     */
    @Provides
    @Named(BUY_TITLE)
    fun provideBuyTitleMapper(stringResources: StringResources): Mapper<PayWallSubscription, String> =
        BuyTitleMapper(stringResources)
}
