/*
 * Searches external storage recursively for names ending ".m4a", lists their absolute paths, and
 * opens the tapped one in RingdroidEditActivity with startActivityForResult. The list is filled
 * once, in onCreate, before the adapter wraps it, so files that change later are not shown. When
 * the editor returns RESULT_OK, this screen passes RESULT_OK on to its own caller and finishes.
 */
package com.telvolor.birthdaysong.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.telvolor.birthdaysong.R;

import java.io.File;
import java.util.ArrayList;

import unnamed.BaseActivity;

/**
 * Lists the .m4a clips on external storage; a tap opens the editor for that clip, and once the
 * editor has saved, this screen closes too.
 */
public class RingdroidSelectActivity extends BaseActivity {
    /**
     * Absolute paths; an index here is the same as the row position in the list.
     */
    ArrayList<String> clips = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_select);
        ListView listView = (ListView) findViewById(R.id.listview);
        listView.setEmptyView(findViewById(R.id.empty));
        findClips(Environment.getExternalStorageDirectory());
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, clips));
        listView.setOnItemClickListener(new ClipClickListener());
    }

    /**
     * Depth-first; listFiles gives null for a folder it cannot read, and that branch is skipped.
     * The suffix test is case-sensitive.
     */
    void findClips(File folder) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                findClips(file);
            } else if (file.getName().endsWith(".m4a")) {
                clips.add(file.getAbsolutePath());
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as leaving the editor with back, keeps this list open for another
        // pick; the request code is not checked.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    class ClipClickListener implements AdapterView.OnItemClickListener {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A file Uri, so the editor receives a path from getPath; setClass routes the intent
            // to the editor.
            Intent intent = new Intent(Intent.ACTION_EDIT, Uri.fromFile(new File(clips.get(position))));
            intent.putExtra("was_get_content_intent", true);
            intent.setClass(RingdroidSelectActivity.this, RingdroidEditActivity.class);
            startActivityForResult(intent, 1);
        }
    }
}
