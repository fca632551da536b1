/*
 * Opens the splash screen. It builds SplashViewModel.Impl from app-component services
 * (initializer, schedulers, categories, consent providers, update manager) and a SplashView tied
 * to this activity. The model itself is returned as the Disposable, so BaseActivity disposes it on
 * finish or destroy.
 */
package co.cytero.tvapp.ui.activity

import co.cytero.core.util.ActivityHolder
import co.cytero.di.AppComponent
import co.cytero.tvapp.ui.activity.base.BaseActivity
import co.cytero.tvapp.ui.viewmodel.splash.CategoriesLabLoader
import co.cytero.tvapp.ui.viewmodel.splash.SplashView
import co.cytero.tvapp.ui.viewmodel.splash.SplashViewModel
import co.cytero.videoapp.R

import io.reactivex.disposables.Disposable

class SplashActivity : BaseActivity(R.layout.tv_fragment_splash_screen) {

    override fun onInit(activityHolder: ActivityHolder, component: AppComponent): Disposable {
        return SplashViewModel.Impl(
            component.provideApplicationInitializer(),
            SplashView.Impl(this),
            component.provideSchedulersSet(),
            CategoriesLabLoader.Impl { component.categoriesLab() },
            component.provideDidomiProvider(),
            component.ketchService(),
            component.providerConsumerProvider(),
            component.updateManager()
        )
    }

}
