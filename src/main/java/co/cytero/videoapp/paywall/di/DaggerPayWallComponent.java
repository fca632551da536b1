/*
 * Dagger component that builds the pay-wall object graph from one PayWallDependencies instance and
 * injects a view-model factory into PayWallFragment. A caller gets a Factory from factory(),
 * creates the component with the dependencies, builds a subcomponent through
 * payWallSubcomponentBuilder and calls inject on the fragment. Inside the subcomponent, each
 * private method assembles one object by passing the results of other methods into a module
 * provider. One branch runs from the subscription API and DTO mappers through the repository to
 * the interactor. The other runs from string resources through the presentation mappers. Both meet
 * in PayWallViewModelFactory. The component keeps no built objects, so each injection rebuilds the
 * whole graph.
 */
package co.cytero.videoapp.paywall.di;

import co.cytero.common.patterns.Mapper;
import co.cytero.common.presentation.models.PresentationPurchaseStatus;
import co.cytero.videoapp.paywall.di.subcomponent.PayWallSubcomponent;
import co.cytero.videoapp.paywall.di.subcomponent.modules.data.repository.PayWallSubscriptionRepositoryModule_ProvidePayWallRepositoryFactory;
import co.cytero.videoapp.paywall.di.subcomponent.modules.data.repository.PayWallSubscriptionRepositoryModule_ProvidePayWallStorageFactory;
import co.cytero.videoapp.paywall.di.subcomponent.modules.data.repository.PayWallSubscriptionRepositoryModule_ProvideSubscriptionDtoMapperFactory;
import co.cytero.videoapp.paywall.di.subcomponent.modules.data.repository.PayWallSubscriptionRepositoryModule_ProvideSubscriptionsDtoMapperFactory;
import co.cytero.videoapp.paywall.di.subcomponent.modules.data.repository.PayWallSubscriptionRepositoryModule_ProvideTrialDurationMapperMapperFactory;
import co.cytero.videoapp.paywall.di.subcomponent.modules.domain.model.PayWallInteractorModule_ProvideInteractorFactory;
import co.cytero.videoapp.paywall.di.subcomponent.modules.domain.services.PayWallServicesModule_ProvidePerksServiceFactory;
import co.cytero.videoapp.paywall.di.subcomponent.modules.presentation.mappers.ViewModelMappersModule_ProvideBuyTitleMapperFactory;
import co.cytero.videoapp.paywall.di.subcomponent.modules.presentation.mappers.ViewModelMappersModule_ProvideFullPriceDescriptionMapperFactory;
import co.cytero.videoapp.paywall.di.subcomponent.modules.presentation.mappers.ViewModelMappersModule_ProvidePayWallViewDataMapperFactory;
import co.cytero.videoapp.paywall.di.subcomponent.modules.presentation.mappers.ViewModelMappersModule_ProvidePerkStatusMapperFactory;
import co.cytero.videoapp.paywall.di.subcomponent.modules.presentation.mappers.ViewModelMappersModule_ProvidePriceDescriptionMapperFactory;
import co.cytero.videoapp.paywall.di.subcomponent.modules.presentation.mappers.ViewModelMappersModule_ProvidePurchaseStatusMapperFactory;
import co.cytero.videoapp.paywall.di.subcomponent.modules.presentation.mappers.ViewModelMappersModule_ProvideTrialPriceDescriptionMapperFactory;
import co.cytero.videoapp.paywall.domain.entities.PayWallSubscription;
import co.cytero.videoapp.paywall.domain.entities.PayWallSubscriptionInfo;
import co.cytero.videoapp.paywall.domain.entities.Perk;
import co.cytero.videoapp.paywall.domain.interactor.PayWallInteractor;
import co.cytero.videoapp.paywall.domain.repositories.PayWallSubscriptionRepository;
import co.cytero.videoapp.paywall.expose.dependencies.di.PayWallDependencies;
import co.cytero.videoapp.paywall.expose.dependencies.network.entities.SubscriptionDto;
import co.cytero.videoapp.paywall.presentation.entities.PayWallViewData;
import co.cytero.videoapp.paywall.presentation.entities.PerkStatus;
import co.cytero.videoapp.paywall.presentation.ui.fragment.PayWallFragment;
import co.cytero.videoapp.paywall.presentation.ui.fragment.PayWallFragment_MembersInjector;
import co.cytero.videoapp.paywall.presentation.viewmodel.PayWallViewModelFactory;
import co.cytero.videoapp.services.purchase.PurchaseService;

import dagger.internal.Preconditions;

import java.util.List;

public final class DaggerPayWallComponent implements PayWallComponent {
  /**
   * The only state. Subcomponent instances read it through their enclosing component, so every
   * subcomponent from one component shares the same dependencies.
   */
  private final PayWallDependencies payWallDependencies;

  /**
   * Private; instances come only from Factory.create, which rejects null first.
   */
  private DaggerPayWallComponent(PayWallDependencies payWallDependenciesParam) {
    this.payWallDependencies = payWallDependenciesParam;
  }

  public static PayWallComponent.Factory factory() {
    return new DaggerPayWallComponent.Factory();
  }

  @Override
  public PayWallSubcomponent.Builder payWallSubcomponentBuilder() {
    return new PayWallSubcomponentBuilder();
  }

  /**
   * Takes no inputs; each build() returns a new subcomponent bound to this component's
   * dependencies.
   */
  private final class PayWallSubcomponentBuilder implements PayWallSubcomponent.Builder {
    @Override
    public PayWallSubcomponent build() {
      return new PayWallSubcomponentImpl();
    }
  }

  /**
   * Non-static inner class, so its methods reach payWallDependencies of the enclosing component
   * directly.
   */
  private final class PayWallSubcomponentImpl implements PayWallSubcomponent {
    @Override
    public void inject(PayWallFragment fragment) {
      injectPayWallFragment(fragment);
    }

    private PayWallViewModelFactory payWallViewModelFactory() {
      // checkNotNullFromComponent throws if a dependency method returns null. A missing schedulers
      // set therefore fails during injection rather than later inside the view model.
      return new PayWallViewModelFactory(payWallInteractor(), mapperOfPayWallSubscriptionInfoAndPayWallViewData(), mapperOfPurchaseStatusAndPresentationPurchaseStatus(), Preconditions.checkNotNullFromComponent(payWallDependencies.provideSchedulersSet()));
    }

    private PayWallInteractor payWallInteractor() {
      // The perks service needs no inputs. The purchase and funnel services come from the external
      // dependencies, null-checked the same way.
      return PayWallInteractorModule_ProvideInteractorFactory.provideInteractor(payWallSubscriptionRepository(), PayWallServicesModule_ProvidePerksServiceFactory.providePerksService(), Preconditions.checkNotNullFromComponent(payWallDependencies.providePurchaseService()), Preconditions.checkNotNullFromComponent(payWallDependencies.provideFunnelService()));
    }

    private PayWallSubscriptionRepository payWallSubscriptionRepository() {
      // The repository combines the external subscription API, a storage built with no inputs, and
      // the list mapper that turns API DTOs into domain subscriptions.
      return PayWallSubscriptionRepositoryModule_ProvidePayWallRepositoryFactory.providePayWallRepository(Preconditions.checkNotNullFromComponent(payWallDependencies.provideSubscriptionApi()), PayWallSubscriptionRepositoryModule_ProvidePayWallStorageFactory.providePayWallStorage(), mapperOfListOfSubscriptionDtoAndListOfPayWallSubscription());
    }

    private Mapper<PayWallSubscriptionInfo, PayWallViewData> mapperOfPayWallSubscriptionInfoAndPayWallViewData(
        ) {
      // The price-description mapper and the buy-title mapper share the type
      // Mapper<PayWallSubscription, String>. Only their argument position tells the provider which
      // is which, so swapping them would still compile.
      return ViewModelMappersModule_ProvidePayWallViewDataMapperFactory.providePayWallViewDataMapper(namedMapperOfPayWallSubscriptionAndString(), namedMapperOfPayWallSubscriptionAndString4(), mapperOfListOfPerkAndListOfPerkStatus());
    }

    private Mapper<PurchaseService.PurchaseStatus, PresentationPurchaseStatus> mapperOfPurchaseStatusAndPresentationPurchaseStatus(
        ) {
      // provideStringResources is fetched anew for each mapper that needs it. One injection calls
      // it five times: here, for perk status, trial price, full price and buy title.
      return ViewModelMappersModule_ProvidePurchaseStatusMapperFactory.providePurchaseStatusMapper(Preconditions.checkNotNullFromComponent(payWallDependencies.provideStringResources()));
    }

    private Mapper<List<SubscriptionDto>, List<PayWallSubscription>> mapperOfListOfSubscriptionDtoAndListOfPayWallSubscription(
        ) {
      // Converts a whole list by delegating each element to the single-DTO mapper built below.
      return PayWallSubscriptionRepositoryModule_ProvideSubscriptionsDtoMapperFactory.provideSubscriptionsDtoMapper(mapperOfSubscriptionDtoAndPayWallSubscription());
    }

    private Mapper<SubscriptionDto, PayWallSubscription> mapperOfSubscriptionDtoAndPayWallSubscription(
        ) {
      // The trial-duration mapper takes no inputs and is built fresh for each single-DTO mapper.
      return PayWallSubscriptionRepositoryModule_ProvideSubscriptionDtoMapperFactory.provideSubscriptionDtoMapper(PayWallSubscriptionRepositoryModule_ProvideTrialDurationMapperMapperFactory.provideTrialDurationMapperMapper());
    }

    private Mapper<List<Perk>, List<PerkStatus>> mapperOfListOfPerkAndListOfPerkStatus() {
      return ViewModelMappersModule_ProvidePerkStatusMapperFactory.providePerkStatusMapper(Preconditions.checkNotNullFromComponent(payWallDependencies.provideStringResources()));
    }

    private Mapper<PayWallSubscription, String> namedMapperOfPayWallSubscriptionAndString() {
      // Combines two String mappers: the trial-price one is passed first and the full-price one
      // second, again told apart only by position.
      return ViewModelMappersModule_ProvidePriceDescriptionMapperFactory.providePriceDescriptionMapper(namedMapperOfPayWallSubscriptionAndString2(), namedMapperOfPayWallSubscriptionAndString3());
    }

    private Mapper<PayWallSubscription, String> namedMapperOfPayWallSubscriptionAndString2() {
      return ViewModelMappersModule_ProvideTrialPriceDescriptionMapperFactory.provideTrialPriceDescriptionMapper(Preconditions.checkNotNullFromComponent(payWallDependencies.provideStringResources()));
    }

    private Mapper<PayWallSubscription, String> namedMapperOfPayWallSubscriptionAndString3() {
      return ViewModelMappersModule_ProvideFullPriceDescriptionMapperFactory.provideFullPriceDescriptionMapper(Preconditions.checkNotNullFromComponent(payWallDependencies.provideStringResources()));
    }

    private Mapper<PayWallSubscription, String> namedMapperOfPayWallSubscriptionAndString4() {
      return ViewModelMappersModule_ProvideBuyTitleMapperFactory.provideBuyTitleMapper(Preconditions.checkNotNullFromComponent(payWallDependencies.provideStringResources()));
    }

    private PayWallFragment injectPayWallFragment(PayWallFragment instance) {
      // The view-model factory is the only member injected; it is built fresh on each inject call.
      PayWallFragment_MembersInjector.injectViewModelFactory(instance, payWallViewModelFactory());
      return instance;
    }
  }

  private static final class Factory implements PayWallComponent.Factory {
    @Override
    public PayWallComponent create(PayWallDependencies deps) {
      // A null deps fails here with a NullPointerException, so the component never holds a null
      // dependency set.
      Preconditions.checkNotNull(deps);
      return new DaggerPayWallComponent(deps);
    }
  }
}
