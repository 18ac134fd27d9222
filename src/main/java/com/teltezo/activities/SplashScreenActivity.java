/*
 * Shows the splash title in a Khmer font from assets, then opens MainActivity. The static
 * splashShown flag lasts for the process, so only the first splash waits 600 ms. Any later splash
 * reorders an existing MainActivity to the front at once and finishes.
 */
package com.teltezo.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.widget.TextView;

import com.khmersongfree.R;

public class SplashScreenActivity extends AppCompatActivity {

    private static boolean splashShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = getTheme();
        theme.resolveAttribute(R.attr.colorPrimaryDark,typedValue,true);
        TextView titleText = (TextView) findViewById(R.id.title_splash);
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/SamsungKhmer-Regular.ttf");
        titleText.setTypeface(typeFace);

        goToMainActivity();
    }

    private void goToMainActivity() {
        long SPLASH_TIME_OUT = 600;
        // First splash in this process: wait, open MainActivity, and finish so back does not
        // return here.
        if (!splashShown) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(SplashScreenActivity.this, MainActivity.class));
                    finish();
                }
            }, SPLASH_TIME_OUT);

            splashShown = true;
        } else {
            final Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            finish();
        }
    }

}
