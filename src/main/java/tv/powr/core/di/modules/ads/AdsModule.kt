/*
 * Binds the ad SDK and banner-controller factory interfaces to their AdMob implementations, with
 * the SDK kept as one shared instance.
 */
package tv.powr.core.di.modules.ads

import dagger.Binds
import dagger.Module

import javax.inject.Singleton

import tv.powr.banner.admob.AdMobSdk
import tv.powr.banner.admob.AdmobBannerController
import tv.powr.banner.api.AdsSdk
import tv.powr.banner.api.BannerViewController

@Module
abstract class AdsModule {

    @Binds
    @Singleton
    abstract fun provideAdsSdk(adsSdk: AdMobSdk): AdsSdk

    /**
     * Unscoped here, so whether instances are shared depends on the factory class itself.
     */
    @Binds
    abstract fun provideBannerControllerFactory(factory: AdmobBannerController.Factory): BannerViewController.Factory
}
