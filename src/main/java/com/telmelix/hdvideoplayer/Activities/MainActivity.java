package com.telmelix.hdvideoplayer.Activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.ads.InterstitialAd;
import com.telmelix.hdvideoplayer.Fragments.AllVideos;
import com.telmelix.hdvideoplayer.Fragments.Folders;
import com.telmelix.hdvideoplayer.R;

/**
 * Opens on the folder list; the action bar's menu opens the list of all videos.
 */
public class MainActivity extends FragmentActivity {
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        interstitialAd = new InterstitialAd(this);
        // After a re-creation the fragment manager restores the fragments itself
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.flContent, new Folders()).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.all_videos) {
            getSupportFragmentManager().beginTransaction().replace(R.id.flContent, new AllVideos())
                    .addToBackStack(null).commit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Shows the interstitial ad; the fragments ask for it when they make their view. */
    public void showInter() {
        interstitialAd.show();
    }
}
