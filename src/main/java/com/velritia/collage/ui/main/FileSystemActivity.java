/*
 * Browses folders one level at a time: open replaces the current folder, shows its path and lists
 * its visible subfolders, and every list tap calls open again. choose writes the shown folder to
 * BitmapFileSaver only when it is writable.
 */
package com.velritia.collage.ui.main;

import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velritia.collage.ui.common.BaseActivity;
import com.velritia.collage.util.BitmapFileSaver;
import com.velritia.vhs.glitch.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Folder chooser opened from SavePathActivity. It starts in the current save folder; a tap on
 * ".." goes up, a tap on a folder goes in, and "use" makes the shown folder the save folder.
 */
public class FileSystemActivity extends BaseActivity {
    private static final String PARENT = "..";

    private File current;
    private TextView pathView;
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_file_system);
        pathView = findViewById(R.id.tv_path);
        ListView listView = findViewById(R.id.lv_folders);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            String name = adapter.getItem(position);
            // ".." turns back into the parent folder; any other row is a child of current.
            open(PARENT.equals(name) ? current.getParentFile() : new File(current, name));
        });
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        findViewById(R.id.btn_ok).setOnClickListener(v -> choose());

        File start = new File(BitmapFileSaver.getSavePath());
        // Falls back to the external storage root when the saved path is not an existing folder.
        open(start.isDirectory() ? start : Environment.getExternalStorageDirectory());
    }

    private void open(File dir) {
        current = dir;
        pathView.setText(dir.getAbsolutePath());
        ArrayList<String> names = new ArrayList<>();
        // Only folders are listed; listFiles gives null when the folder cannot be read, which
        // leaves the list empty.
        File[] children = dir.listFiles(File::isDirectory);
        if (children != null) {
            for (File child : children) {
                if (!child.isHidden()) names.add(child.getName());
            }
        }
        // ".." is added after sorting so it always stays first.
        names.sort(String.CASE_INSENSITIVE_ORDER);
        File parent = dir.getParentFile();
        // No ".." at the file system root or when the parent cannot be read.
        if (parent != null && parent.canRead()) names.add(0, PARENT);
        adapter.clear();
        adapter.addAll(names);
    }

    private void choose() {
        // An unwritable folder is refused and the chooser stays open.
        if (!current.canWrite()) {
            Toast.makeText(this, R.string.folder_not_writable, Toast.LENGTH_SHORT).show();
            return;
        }
        BitmapFileSaver.setSavePath(current.getAbsolutePath());
        finish();
    }
}
