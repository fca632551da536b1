/*
 * Screen shown when the app is not offered in the device's region. Its one button opens the
 * configured base domain in whatever app handles a VIEW intent.
 */
package co.cytero.videoapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import co.cytero.core.CoreApplication;

public class DisableInRegionActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_disable_in_region);

        findViewById(R.id.btn_watch_web).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_watch_web) {
            // The URI is the core config's base domain. If no installed app can handle it,
            // startActivity throws.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(CoreApplication.Companion.getConfig().getBaseDomain())));
        }
    }
}
