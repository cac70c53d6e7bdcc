/*
 * Full-screen screen that shows the folder images are saved to and lets the user change it. The
 * change button asks for write-storage permission and, once it is granted, opens
 * FileSystemActivity, either at once or from the permission result callback. onResume re-reads the
 * save path, so a folder picked there shows on return. Back, through the button or the key,
 * finishes the activity.
 */
package com.velritia.collage.ui.main;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velritia.collage.ui.common.BaseActivity;
import com.velritia.collage.util.BitmapFileSaver;
import com.velritia.collage.util.PermissionUtils;
import com.velritia.vhs.glitch.R;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;

public class SavePathActivity extends BaseActivity implements View.OnClickListener {
    TextView titleView;
    TextView absolutePathView;

    FrameLayout storePathButton;
    TextView storePathLabel;
    TextView hintView;

    FrameLayout backButton;

    /**
     * Links the permission result in onRequestPermissionsResult back to this request.
     */
    private static final int REQUEST_CODE_STORAGE = 253;


    /**
     * With permission already held, the picker opens at once. Otherwise the flow continues in
     * onRequestPermissionsResult after the user answers.
     */
    private void requestStoragePermission() {
        if(PermissionUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            openFileSystem();
        }else {
            PermissionUtils.requestPermission(this, REQUEST_CODE_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    private void openFileSystem() {
        Intent intent = new Intent(this, FileSystemActivity.class);
        startActivity(intent);
    }

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, SavePathActivity.class));
    }

    public void close() {
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == this.backButton.getId()) {
            close();
        } else if (v.getId() == this.storePathButton.getId()) {
            this.requestStoragePermission();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The feature request has to come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_save_path);
        initViews();
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        // Back closes the screen and reports the key as unhandled.
        if (i == KeyEvent.KEYCODE_BACK) {
            close();
            return false;
        }
        return super.onKeyDown(i, keyEvent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NotNull String[] permissions, @NotNull int[] grantResults) {
        if (requestCode == REQUEST_CODE_STORAGE) {
            // An empty result array, as when the request is interrupted, counts as a denial.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openFileSystem();
            }else {
                // On denial the picker is not opened; a dialog explaining the needed permission is
                // shown instead.
                PermissionUtils.PermissionRationale.showDeniedDialog(this, Manifest.permission.READ_EXTERNAL_STORAGE, R.string.permission_write_sdcard);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes after returning from FileSystemActivity, where the save path may have changed.
        this.absolutePathView.setText(BitmapFileSaver.getSavePath());
    }

    public void initViews() {
        this.titleView = (TextView) findViewById(R.id.label);
        this.absolutePathView = (TextView) findViewById(R.id.absolute_path_name);
        this.storePathButton = (FrameLayout) findViewById(R.id.store_path_btn);
        this.storePathLabel = (TextView) findViewById(R.id.set_store_path_tv);
        this.hintView = (TextView) findViewById(R.id.hint_details);
        this.backButton = (FrameLayout) findViewById(R.id.btn_back);
        this.backButton.setOnClickListener(this);
        this.absolutePathView.setText(BitmapFileSaver.getSavePath());
        // Locales other than Chinese get fixed text sizes in sp (the unit setTextSize(float)
        // uses), overriding the layout's sizes. Chinese keeps the layout values.
        if (!Locale.getDefault().getLanguage().equals("zh")) {
            this.titleView.setTextSize(18.0f);
            this.storePathLabel.setTextSize(22.0f);
            this.hintView.setTextSize(18.0f);
            this.absolutePathView.setTextSize(20.0f);
        }
        this.storePathButton.setOnClickListener(this);
    }
}
