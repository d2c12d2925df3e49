package com.belvetec.mcqguide;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

public class Splash extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_view);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);


        // Opens MainActivity after a 1000 ms delay on the main thread.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Nothing opens if the user left the splash during the delay.
                if (isFinishing() || isDestroyed()) return;


                startActivity(new Intent(Splash.this, MainActivity.class));

                // Finish splash so user cannot go back
                finish();
            }
        }, 1000);
    }
}
