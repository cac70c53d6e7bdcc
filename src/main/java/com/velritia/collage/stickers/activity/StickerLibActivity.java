package com.velritia.collage.stickers.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.velritia.collage.ui.common.BaseActivity;
import com.velritia.collage.ui.main.fragment.FilterMaterialFragment;

/**
 * The sticker library (the library's sticker tab) opened from an editor: choosing a group answers
 * the editor with the group id ("group_key") and the sticker to use ("rid_key").
 */
public class StickerLibActivity extends BaseActivity implements FilterMaterialFragment.MaterialSelectListener {

    public static final int REQUEST_CODE = 1001;

    public static void start(Activity activity) {
        activity.startActivityForResult(new Intent(activity, StickerLibActivity.class), REQUEST_CODE);
    }

    /** Started from a fragment, so that the result comes back to that fragment. */
    public static void start(Fragment fragment) {
        fragment.startActivityForResult(new Intent(fragment.getContext(), StickerLibActivity.class), REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, FilterMaterialFragment.newInstance(0)).commit();
        }
    }

    @Override
    public void onMaterialChosen(int groupId, int targetId) {
        setResult(RESULT_OK, new Intent().putExtra("group_key", groupId).putExtra("rid_key", targetId));
        finish();
    }
}
