/*
 * Splash screen that either forwards shared content or moves on to the main screen. On each
 * resume, a SEND intent carrying a stream URI is handed to the multi-image editor and the splash
 * finishes. Otherwise a delayed task opens MainActivity. onPause removes that pending task, so
 * leaving early never opens the main screen. Back must be pressed twice within two seconds to
 * exit.
 */
package com.velritia.collage.ui.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.velritia.collage.ui.common.BaseActivity;
import com.velritia.collage.ui.tusdk.custom.EditMultipleFragment;
import com.velritia.collage.util.DensityUtils;
import com.velritia.vhs.glitch.R;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends BaseActivity {
    /**
     * Set by the first Back press and cleared by a Timer two seconds later on the Timer's own
     * thread; while it is true, Back finishes.
     */
    private boolean exitPending = false;
    private final Handler handler = new Handler();
    /**
     * One shared Runnable instance, so removeCallbacks in onPause cancels exactly the task that
     * was posted.
     */
    private final Runnable openMainTask = () -> openMain();

    private void handleSharedIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if ("android.intent.action.SEND".equals(intent.getAction()) && extras.containsKey("android.intent.extra.STREAM")) {
                try {
                    Uri uri = (Uri) extras.getParcelable("android.intent.extra.STREAM");
                    if (uri != null) {
                        EditMultipleFragment.launchAtPosition(this, uri.toString(), 0, 0, 0);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void scheduleMainStart() {
        // The main screen opens two seconds after each resume, unless the screen is left first.
        handler.postDelayed(openMainTask, 2000);
    }

    private void openMain() {
        // Finishing keeps the splash out of the back stack. Calling overridePendingTransition
        // right after startActivity and finish applies the fade to this switch.
        startActivity(new Intent(this, MainActivity.class));
        finish();
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_hold);
    }

    @Override
    public void onBackPressed() {
        if (!this.exitPending) {
            this.exitPending = true;
            // Duration 0 is Toast.LENGTH_SHORT.
            Toast.makeText(this, getText(R.string.press_again_exit_application), 0).show();
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    SplashActivity.this.exitPending = false;
                }
            }, 2000);
            return;
        }
        // A second press inside the two-second window exits.
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_splash);
        DensityUtils.init(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(openMainTask);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            // Unlike a plain launch, a share must carry extras with a stream entry; null extras
            // fall through to the normal delayed start.
            if ("android.intent.action.SEND".equals(intent.getAction()) && extras != null && extras.containsKey("android.intent.extra.STREAM")) {
                try {
                    Uri uri = (Uri) extras.getParcelable("android.intent.extra.STREAM");
                    if (uri != null) {
                        EditMultipleFragment.launchAtPosition(this, uri.toString(), 0, 0, 0);
                        finish();
                        // Returning skips scheduleMainStart, so the main screen does not open over
                        // the editor. If the URI is null or reading it throws, the normal delay
                        // runs instead.
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        scheduleMainStart();
    }
}
