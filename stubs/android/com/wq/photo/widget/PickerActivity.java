/*
 * Stand-in for the com.wq.photo picker screen (not served): lists the picture files in the
 * device's Pictures folder and answers the one tapped.
 */
package com.wq.photo.widget;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class PickerActivity extends ListActivity {

    private final ArrayList<String> paths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        if (files != null)
            for (File file : files)
                if (file.isFile() && file.getName().toLowerCase().matches(".*\\.(jpe?g|png|gif|bmp|webp)"))
                    paths.add(file.getAbsolutePath());
        Collections.sort(paths);
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, paths));
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        ArrayList<String> picked = new ArrayList<>();
        picked.add(paths.get(position));
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(PickConfig.EXTRA_PICKED_PATHS, picked));
        finish();
    }
}
