/*
 * Builds a folder browser in code: a path line, a list of entries, and a Cancel button plus OK
 * when folders may be picked. showDir fills two parallel lists, entries with File objects and the
 * adapter with their labels, so a tapped row indexes the File it shows. Tapping a folder,
 * including the ".." row, calls showDir again; picking a path goes through returnPath, which sets
 * RESULT_OK and finishes. The folder being browsed is saved under the START_PATH key, so a
 * recreated dialog reopens there.
 */
package com.ixlara.fileexp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A plain folder (or file) picker. It starts in START_PATH (the storage root when missing or not a
 * folder), lists ".." and the entries of the current folder, and returns the chosen path under
 * RESULT_PATH with RESULT_OK. With CAN_SELECT_DIR the "OK" button returns the current folder;
 * with CAN_SELECT_FILE tapping a file returns it. SELECTION_MODE is 0 (create) or 1 (open); in
 * open mode only existing paths can be returned, which the listing guarantees.
 */
public class FileDialog extends Activity {

    public static final String START_PATH = "START_PATH";
    public static final String CAN_SELECT_DIR = "CAN_SELECT_DIR";
    public static final String CAN_SELECT_FILE = "CAN_SELECT_FILE";
    public static final String SELECTION_MODE = "SELECTION_MODE";
    public static final String RESULT_PATH = "RESULT_PATH";

    /**
     * Set by showDir, which onCreate calls at its end before any button can be tapped.
     */
    public File currentDir;
    public boolean canSelectDir;
    public boolean canSelectFile;
    /**
     * Parallel to the adapter's labels: entries.get(i) is the File shown in row i, which the click
     * handler relies on.
     */
    public final List<File> entries = new ArrayList<>();

    public TextView pathText;
    public ListView listView;
    public ArrayAdapter<String> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Folders are selectable and files are not unless the caller's intent says otherwise.
        canSelectDir = intent.getBooleanExtra(CAN_SELECT_DIR, true);
        canSelectFile = intent.getBooleanExtra(CAN_SELECT_FILE, false);
        // A recreated activity takes the saved folder instead of the caller's start path.
        String startPath = savedInstanceState != null ? savedInstanceState.getString(START_PATH)
                : intent.getStringExtra(START_PATH);

        File start = startPath == null ? null : new File(startPath);
        // A missing, deleted or non-folder path falls back to the external storage directory.
        if (start == null || !start.isDirectory()) {
            start = android.os.Environment.getExternalStorageDirectory();
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // 8 dp in pixels, e.g. 16 px at density 2.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);

        pathText = new TextView(this);
        root.addView(pathText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        listView = new ListView(this);
        // Height 0 with weight 1 gives the list all the space left between the path line and the
        // buttons.
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button cancelButton = new Button(this);
        cancelButton.setText(android.R.string.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        buttons.addView(cancelButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        // OK returns the folder shown when it is tapped, not the one first opened.
        if (canSelectDir) {
            Button selectButton = new Button(this);
            selectButton.setText(android.R.string.ok);
            selectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    returnPath(currentDir);
                }
            });
            buttons.addView(selectButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = entries.get(position);
                // Folders always navigate, even with canSelectDir off; a file is returned only
                // when files are selectable, and otherwise files are not listed at all.
                if (file.isDirectory()) {
                    showDir(file);
                } else if (canSelectFile) {
                    returnPath(file);
                }
            }
        });

        setContentView(root);
        showDir(start);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (currentDir != null) {
            outState.putString(START_PATH, currentDir.getPath());
        }
    }

    /** Lists dir: ".." first (unless at the root), then folders, then files when selectable. */
    public void showDir(File dir) {
        currentDir = dir;
        pathText.setText(dir.getPath());
        entries.clear();
        List<String> names = new ArrayList<>();

        // getParentFile is null at the file system root, so no ".." row appears there.
        File parent = dir.getParentFile();
        if (parent != null) {
            entries.add(parent);
            names.add("..");
        }

        // listFiles gives null for a folder that cannot be read; then only ".." is listed.
        File[] children = dir.listFiles();
        if (children != null) {
            // Files compare by path name, e.g. "A", "a" and "b.txt" stay in that order; the two
            // loops then put all folders before all files.
            Arrays.sort(children);
            for (File child : children) {
                if (child.isDirectory()) {
                    entries.add(child);
                    names.add(child.getName() + "/");
                }
            }
            if (canSelectFile) {
                for (File child : children) {
                    if (child.isFile()) {
                        entries.add(child);
                        names.add(child.getName());
                    }
                }
            }
        }

        // Labels are replaced only after entries is rebuilt, keeping both lists the same length.
        adapter.clear();
        adapter.addAll(names);
        adapter.notifyDataSetChanged();
    }

    public void returnPath(File file) {
        Intent result = new Intent();
        // The caller reads the chosen path back as a string under RESULT_PATH.
        result.putExtra(RESULT_PATH, file.getPath());
        setResult(RESULT_OK, result);
        finish();
    }
}
