/*
 * Hosts a VideoConsumptionExampleFragment in the videoFragment container and relays pause, resume
 * and back-press events to the ads manager and the application. onCreate injects dependencies and
 * hands this activity to the playback lifecycle holder before the base class runs. It then builds
 * the access view model and adds the fragment on a first start only. A result for request code 102
 * either swaps in a fresh fragment or finishes the activity.
 */
package co.cytero.tvapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import co.cytero.common.cache.ICacheRepository;
import co.cytero.di.AppComponent;
import co.cytero.tvapp.ui.activity.base.NonRecoverableActivity;
import co.cytero.videoapp.R;
import co.cytero.videoapp.CyteroApplication;
import co.cytero.videoapp.ads.IAdsManager;
import co.cytero.videoapp.ads.UIEvent;
import co.cytero.videoapp.util.ApplicationSettings;

import javax.inject.Inject;

public class VideoExampleActivity extends NonRecoverableActivity {

  public static final String EXTRA_SEARCH_REF = "extra_nav_arg_item";
  public static final String VIDEO_UID = "videoUid";
  public static final String CHANNEL_ID = "channelId";

  private ViewGroup adsContainer;
  @Inject
  ApplicationSettings appSettings;
  @Inject
  public ICacheRepository cacheRepository;
  @Inject
  public IAdsManager adsManager;
  private AccessTypeViewModel viewModel;

  public VideoExampleActivity() {
    super(R.layout.tv_activity_video_example);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Injection comes before super.onCreate so appSettings, cacheRepository and adsManager are
    // already set when base-class or fragment code first runs.
    AppComponent appComponent = CyteroApplication.getInstance().getAppComponent();
    appComponent.inject(this);
    appComponent.providePlaybackActivityLifecycleHolder().setLifecycle(this);

    super.onCreate(savedInstanceState);

    // When the task is being recreated, the method stops here, so viewModel and adsContainer stay
    // null for this instance.
    if (isTaskRecreating()) {
      return;
    }

    AccessTypeViewModel.Factory factory = new AccessTypeViewModel.Factory(appSettings);
    viewModel = new ViewModelProvider(this, factory).get(AccessTypeViewModel.class);

    adsContainer = findViewById(R.id.ad_container);

    // Only on a first start; after a restore, the fragment manager brings back the tagged fragment
    // itself, and adding again would stack a second copy.
    if (savedInstanceState == null) {
      FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
      ft.add(R.id.videoFragment, new VideoConsumptionExampleFragment(), "VideoConsumption");
      ft.commit();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    adsManager.onActivityPause();
    CyteroApplication.activityPaused();
  }

  @Override
  protected void onResume() {
    super.onResume();
    adsManager.onActivityResume();
    CyteroApplication.activityResumed();
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Makes getIntent return the newest intent rather than the one that first started the
    // activity.
    setIntent(intent);
  }

  @Override
  public void onBackPressed() {
    adsManager.onUiEvent(UIEvent.BACK_PRESSED);

    super.onBackPressed();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // With RESULT_OK, the auth requirement is dropped on the view model and the fragment is
    // replaced so it starts again under that state. commitAllowingStateLoss avoids the exception a
    // plain commit throws once state has been saved. Any other result code finishes the activity.
    if (requestCode == 102) {
      if (resultCode == RESULT_OK) {
        viewModel.ignoreAuth();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.videoFragment, new VideoConsumptionExampleFragment(), "VideoConsumption");
        ft.commitAllowingStateLoss();
      } else {
        finish();
      }
    }
  }

  public ViewGroup getAdsContainer() {
    return adsContainer;
  }
}
