/*
 * Hosts the home screen: a toolbar, a navigation drawer that swaps in HomeFragment or opens share,
 * store, privacy and Play Store links, and an options menu with share and rate. onCreate
 * initialises OneSignal and AdMob and loads a banner that stays detached until the back dialog
 * needs it. Pressing back shows a non-cancelable dialog with exit, rate, share and store actions,
 * and the banner is moved into it. On Android 13 and later the activity asks for notification
 * permission and reports the answer in a toast.
 */
package com.belvetec.mcqguide;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.navigation.NavigationView;
import com.onesignal.OneSignal;
import com.onesignal.debug.LogLevel;

import ui.HomeFragment;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    public DrawerLayout drawerLayout;
    /**
     * Created and loaded once in onCreate, then reused by every back dialog.
     */
    public AdView bannerAdView;
    public String appId;

    /**
     * Replaces the default back behaviour: back never finishes this activity directly and only
     * opens the dialog below.
     */
    @Override
    public final void onBackPressed() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(MainActivity.this);
        // With cancel disabled, back and outside taps cannot close the dialog; only btn_net,
        // store_nav or leaving the app do.
        builder.setCancelable(false);
        View view = getLayoutInflater().inflate(R.layout.dialog_layout, null);

        // define all buttons
        Button btn_exit = view.findViewById(R.id.exit_btn);
        Button btn_rate = view.findViewById(R.id.rate_btn);
        Button btn_share = view.findViewById(R.id.share_btn);
        Button store_nav = view.findViewById(R.id.store_nav);
        Button btn_net = view.findViewById(R.id.btn_net);

        // banner ad container
        FrameLayout bannerContainer = view.findViewById(R.id.contentFrame);

        // attach existing banner ad (from onCreate), taking it out of an earlier dialog first
        if (bannerAdView != null) {
            // A view can have only one parent, and each back press inflates a new dialog layout,
            // so the banner must be detached from the previous dialog's container before addView,
            // or addView throws IllegalStateException.
            if (bannerAdView.getParent() != null) {
                ((ViewGroup) bannerAdView.getParent()).removeView(bannerAdView);
            }
            bannerContainer.removeAllViews(); // just to be safe
            bannerContainer.addView(bannerAdView);
        }

        // setup dialog
        builder.setView(view);
        Dialog dialog = builder.create();

        // button actions
        btn_exit.setOnClickListener(v -> finishAffinity());
        // The listing URL is built from the running package name, so it follows the application
        // id.
        btn_rate.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()))));
        btn_share.setOnClickListener(v -> shareApp());
        store_nav.setOnClickListener(v -> {
            // The dialog is dismissed before the store link opens, so it is gone when the user
            // returns.
            dialog.dismiss();
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.btn_net_link))));
        });
        btn_net.setOnClickListener(v -> dialog.dismiss());

        dialog.show();
    }



    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_view);

        // Initialize OneSignal with the app ID from strings.xml
        appId = getString(R.string.onesignal_app_id);

        // Verbose logging is set before initWithContext, so start-up messages are logged too.
        OneSignal.getDebug().setLogLevel(LogLevel.VERBOSE);
        OneSignal.initWithContext(this, appId);
        OneSignal.getDebug().setLogLevel(LogLevel.VERBOSE);
        OneSignal.initWithContext(this, appId);

        // Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar must be the action bar before the drawer toggle below takes it.
        setSupportActionBar(toolbar);

        // AdMob
        MobileAds.initialize(MainActivity.this, initializationStatus -> {});

        // Banner Ad
        bannerAdView = new AdView(this);
        bannerAdView.setAdUnitId(getString(R.string.banner_ad_unit_id));
        // The banner is created and loaded here but attached to a view only when the back dialog
        // opens.
        AdSize adSize = getAdSize();
        bannerAdView.setAdSize(adSize);

        AdRequest adRequest = new AdRequest.Builder().build();
        // Loading starts here, so the banner can already be filled when the back dialog first
        // shows it.
        bannerAdView.loadAd(adRequest);

        // Drawer setup
        drawerLayout = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.navmnu);
        navigationView.setNavigationItemSelectedListener(this);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this,
                drawerLayout,
                toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close
        );

        drawerLayout.addDrawerListener(toggle);
       // syncState matches the toolbar's drawer icon to the drawer's current open or closed state.
       toggle.syncState();

        // On recreation the fragment manager restores HomeFragment itself, so it is added only on
        // a fresh start to avoid a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.home_fragment, new HomeFragment())
                    .commit();
            navigationView.setCheckedItem(R.id.home);
        }

        // POST_NOTIFICATIONS exists only from API 33, the Tiramisu release; older versions need no
        // runtime request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {
                // Request code 1 is the value onRequestPermissionsResult checks for.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
            }
        }
    }


    // Menu
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu1, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.share_m1) {
            shareApp();
            return true;

        } else if (id == R.id.rate_m1) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }




    @Override
    public final boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Each branch either opens something or swaps the fragment; the drawer closes afterwards,
        // and true marks the item as selected.
        int id = item.getItemId();

        if (id == R.id.home) {
            // Selecting home always commits a new HomeFragment, replacing whatever is in the
            // container.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.home_fragment, new HomeFragment())
                    .commit();

        } else if (id == R.id.share) {
            shareApp();

        } else if (id == R.id.exit) {
            // The item with id exit opens this package's Play Store listing.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));

        } else if (id == R.id.nav_store) {
            Uri uri = Uri.parse(getResources().getString(R.string.btn_net_link));
            startActivity(new Intent(Intent.ACTION_VIEW, uri));

        } else if (id == R.id.nav_privacy) {
            Uri uri = Uri.parse(getResources().getString(R.string.privacy_link));
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }

        drawerLayout.closeDrawers();
        return true;
    }




    private AdSize getAdSize() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float density = displayMetrics.density;
        // The screen width is converted to dp for the adaptive size: 1440 px at density 4.0 gives
        // 360 dp.
        int adWidth = (int) (displayMetrics.widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Sends a plain-text share with the subject and body from string resources through a system
     * chooser.
     */
    public final void shareApp() {
        try {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");

            String shareSubject = getString(R.string.share_subject);
            String shareBody = getString(R.string.share_body);

            sendIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

            startActivity(Intent.createChooser(sendIntent, getString(R.string.share_chooser_title)));
        } catch (Exception e) {
            // Any exception while building or starting the chooser shows the share_error toast
            // instead of propagating.
            Toast.makeText(this, getString(R.string.share_error), Toast.LENGTH_SHORT).show();
        }
    }

    // Report the outcome of the notification permission request
    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults can be empty when the request is interrupted, so the first result is read
        // only when one exists.
        if (requestCode == 1 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Notifications enabled", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "Notifications disabled", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
