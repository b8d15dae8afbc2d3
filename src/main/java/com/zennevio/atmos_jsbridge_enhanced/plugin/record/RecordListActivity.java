/*
 * Shows the mp3 files in the app's SoundRecord folder on external storage as a list, newest last,
 * and lets the user delete one, play it in another app, or pick it. The folder is scanned once,
 * and that same list object is handed to the adapter, so the delete handler edits the list and
 * then asks the adapter to redraw. Picking a file puts its file URI in the result intent and
 * closes the screen, which is what RecordListPlugin reads in its onActivityResult.
 */
package com.zennevio.atmos_jsbridge_enhanced.plugin.record;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ListView;

import androidx.core.content.FileProvider;

import com.zennevio.atmos.base.AtmosActivity;
import com.zennevio.atmos.widget.filesList.FilesListAdapter;
import com.zennevio.atmos_jsbridge_enhanced.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class RecordListActivity extends AtmosActivity {

    private ListView listView;
    private FilesListAdapter adapter;
    private List<File> files;

    @Override
    protected String titleText() {
        return "录音文件";
    }

    @Override
    protected void initData(Intent intent) {

    }

    @Override
    protected void afterSetContentView(Bundle savedInstanceState) {
        super.afterSetContentView(savedInstanceState);
        // The list is read once here and not re-read while the screen is open. It must be ready
        // before findViews builds the adapter from it.
        files = scanRecordFiles();
    }


    @Override
    protected void findViews() {
        listView = findViewById(R.id.lvFiles);
        // The adapter gets the same list object that the delete handler edits, so both see the
        // same entries and order.
        adapter = new FilesListAdapter(this, files);
        listView.setAdapter(adapter);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_files_list;
    }

    @Override
    protected void onLeftClick() {
        super.onLeftClick();
    }

    @Override
    protected void setListeners() {
        adapter.setOnDeleteListener(new FilesListAdapter.OnDeleteListener() {
            @Override
            public void onDelete(int position) {
                File file = files.get(position);
                if (file != null && file.isFile()) {
                    // The entry leaves the list only when the file was really deleted from disk,
                    // so the list and the folder stay in step.
                    if (file.delete()) {
                        files.remove(position);
                        adapter.refreshListView(listView);
                    }
                }
            }
        });
        adapter.setOnSelectListener(new FilesListAdapter.OnSelectListener() {
            @Override
            public void onSelect(int position) {
                final File file = files.get(position);
                showFileDialog(file);
            }
        });
    }

    private void showFileDialog(final File file) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage(file.getName());
        builder.setPositiveButton("试听", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // This URI goes to another app, so it is built by toShareUri and not with
                // Uri.fromFile as in the select branch.
                Uri uri = toShareUri(RecordListActivity.this, file);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // setFlags replaces any existing flags, so the read grant comes first and NEW_TASK
                // is added to it. The grant lets the player open a content URI.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(uri, "audio/*");
                startActivity(intent);
            }
        });
        builder.setNegativeButton("取消", null);
        builder.setNeutralButton("选择", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setData(Uri.fromFile(file));
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        builder.create();
        builder.show();
    }

    private Uri toShareUri(Context context, File file) {
        Uri fileUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            fileUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".file.provider", file);
        } else {
            fileUri = Uri.fromFile(file);
        }
        return fileUri;
    }


    private List<File> scanRecordFiles() {
        // This is the same folder that RecordingService writes into.
        String path = Environment.getExternalStorageDirectory().getPath() + File.separator + getApplicationContext().getPackageName() + File.separator + "SoundRecord" + File.separator;
        File dir = new File(path);
        // listFiles gives null when the folder is missing or is not a directory, and the method
        // then returns null.
        File[] fileArray = dir.listFiles();
        if (fileArray != null && fileArray.length > 0) {
            //按修改时间升序排序
            Arrays.sort(fileArray, new Comparator<File>() {
                @Override
                public int compare(File f1, File f2) {
                    // Only the sign of the long difference is returned. Casting the difference to
                    // int could overflow: a gap of 2^32 ms would become 0.
                    long result = f1.lastModified() - f2.lastModified();
                    int i = 0;
                    if (result > 0) {
                        i = 1;
                    } else if (result == 0) {
                        i = 0;
                    } else {
                        i = -1;
                    }
                    return i;
                }

                @Override
                public boolean equals(Object o) {
                    return true;
                }
            });
            List<File> recordFiles = new ArrayList<>();
            for (File f : fileArray) {
                String name = f.getName();
                // Takes the text after the last dot: "a.b.mp3" gives "mp3". A name with no dot
                // gives lastIndexOf -1, so the whole name is compared. The check is
                // case-sensitive, so "x.MP3" is left out.
                String suffix = name.substring(name.lastIndexOf(".") + 1);
                if ("mp3".equals(suffix)) {
                    recordFiles.add(f);
                }
            }

            // This is empty, not null, when the folder holds files but none end in mp3.
            return recordFiles;
        }
        return null;
    }
}
