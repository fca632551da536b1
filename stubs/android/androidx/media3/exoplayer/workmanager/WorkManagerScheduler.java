/*
 * Stand-in for androidx.media3:media3-exoplayer-workmanager's WorkManagerScheduler, which the
 * Maven registry does not serve. Own code: it keeps the constructor PowrDownloadService calls and
 * schedules through media3's PlatformScheduler (JobScheduler) instead of WorkManager, with a job id
 * taken from the work name. PlatformScheduler needs its PlatformSchedulerService in the manifest.
 */
package androidx.media3.exoplayer.workmanager;

import android.content.Context;

import androidx.media3.common.util.UnstableApi;
import androidx.media3.exoplayer.scheduler.PlatformScheduler;
import androidx.media3.exoplayer.scheduler.Requirements;
import androidx.media3.exoplayer.scheduler.Scheduler;

@UnstableApi
public final class WorkManagerScheduler implements Scheduler {

    private final PlatformScheduler platformScheduler;

    public WorkManagerScheduler(Context context, String workName) {
        platformScheduler = new PlatformScheduler(context, workName.hashCode());
    }

    @Override
    public boolean schedule(Requirements requirements, String servicePackage, String serviceAction) {
        return platformScheduler.schedule(requirements, servicePackage, serviceAction);
    }

    @Override
    public boolean cancel() {
        return platformScheduler.cancel();
    }

    @Override
    public Requirements getSupportedRequirements(Requirements requirements) {
        return platformScheduler.getSupportedRequirements(requirements);
    }
}
