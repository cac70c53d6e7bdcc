package com.velritia.collage.ui.common;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The app's activities; code that holds one as a Context reaches its support fragment manager
 * through this type.
 */
public class BaseActivity extends AppCompatActivity {
}
