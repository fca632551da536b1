package co.cytero.videoapp;

import android.os.Bundle;

import co.cytero.core.BaseActivity;

/**
 * The phone main screen: it hosts the phone screens in one fragment container. Splash and Welcome
 * open it in an empty task stack with their intent extras.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
