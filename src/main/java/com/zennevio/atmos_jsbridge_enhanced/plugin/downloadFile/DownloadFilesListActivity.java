/*
 * Shows the files saved in the app's Download folder on external storage, oldest first, and lets
 * the user delete, open or send each one. afterSetContentView loads the file list. findViews
 * builds the adapter from that list, and setListeners wires delete and select on the adapter.
 * Selecting a file opens a dialog that views it in a matching app or shares it through a chooser.
 * Both paths use a FileProvider URI on Android 7 and later.
 */
package com.zennevio.atmos_jsbridge_enhanced.plugin.downloadFile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.zennevio.atmos.base.AtmosActivity;
import com.zennevio.atmos.widget.filesList.FilesListAdapter;
import com.zennevio.atmos_jsbridge_enhanced.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class DownloadFilesListActivity extends AtmosActivity {
    /**
     * Null when the folder is missing or empty. This is the list handed to the adapter, and the
     * adapter's positions index into it.
     */
    private List<File> files;
    private FilesListAdapter adapter;
    private ListView listView;

    @Override
    protected void afterSetContentView(Bundle savedInstanceState) {
        super.afterSetContentView(savedInstanceState);
        // findViews passes this field to the adapter, so it has to be loaded before findViews
        // runs.
        files = loadFiles();
    }

    @Override
    protected String titleText() {
        return "下载文件";
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_files_list;
    }

    @Override
    protected void findViews() {
        listView = (ListView) findViewById(R.id.lvFiles);

        adapter = new FilesListAdapter(this, files);
        listView.setAdapter(adapter);
    }

    @Override
    protected void initData(Intent intent) {

    }

    @Override
    protected void setListeners() {
        adapter.setOnDeleteListener(new FilesListAdapter.OnDeleteListener() {
            @Override
            public void onDelete(int position) {
                File file = files.get(position);
                // A row is removed only when the entry is a regular file and the delete on disk
                // succeeded. A failed delete leaves the row so the list matches the disk.
                if (file != null && file.isFile() && file.delete()) {
                    files.remove(position);
                    adapter.refreshListView(listView);
                }
            }
        });


        adapter.setOnSelectListener(new FilesListAdapter.OnSelectListener() {
            @Override
            public void onSelect(int position) {
                File file = files.get(position);
                showFileOptions(file);
            }
        });
    }


    /**
     * The dialog offers three buttons: open, cancel and send.
     */
    private void showFileOptions(final File file) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage(file.getName());

        builder.setPositiveButton("打开", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);
                // The activity itself serves as the context here; the send path uses the
                // application context. Either way getFileUri uses the application's package name
                // for the authority.
                Uri uri = getFileUri(DownloadFilesListActivity.this, file);
                String type = getMimeType(file.getName());
                // A null type means the name has no extension that MimeTypeMap knows, so nothing
                // is launched and a toast appears instead.
                if (type == null) {
                    Toast.makeText(getApplicationContext(), "操作失败，请检查文件", Toast.LENGTH_LONG).show();
                } else {
                    intent.setDataAndType(uri, type);
                    // setFlags replaces every earlier flag, so from here the intent carries only
                    // the two URI grant flags.
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    try {
                        // startActivity throws ActivityNotFoundException when no installed app
                        // handles this type; the catch turns that into the same toast.
                        startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "操作失败，请检查文件", Toast.LENGTH_LONG).show();
                    }

                }


            }
        });
        builder.setNegativeButton("取消", null);
        builder.setNeutralButton("发送", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                final Intent intent = new Intent(Intent.ACTION_SEND);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri uri = getFileUri(getApplicationContext(), file);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                //分享出去的类型
                intent.setType("*/*");
                try {
                    startActivity(Intent.createChooser(intent, "发送"));
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "操作失败，请检查文件", Toast.LENGTH_LONG).show();
                }

            }
        });
        builder.create();
        builder.show();
    }

    @Override
    protected void onLeftClick() {
        super.onLeftClick();
    }

    /**
     * Takes the text after the last dot, lowercased, and asks MimeTypeMap for its type. For
     * example "Report.PDF" gives ".PDF", then ".pdf", then "pdf", and that maps to
     * "application/pdf". "notes" and "notes." both give null.
     */
    private String getMimeType(String fileName) {
        if (fileName == null || fileName.isEmpty()) {
            return null;
        }
        String mimeType = null;
        int dotIndex = fileName.lastIndexOf(".");
        String extension;
        if (dotIndex < 0) {
            return mimeType;
        }
        extension = fileName.substring(dotIndex).toLowerCase();
        if (extension.equals("") || ".".equals(extension)) {
            return mimeType;
        }
        extension = extension.substring(1).toLowerCase(Locale.US);
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        mimeType = mimeTypeMap.getMimeTypeFromExtension(extension);
        return mimeType;
    }


    /**
     * FileProvider.getUriForFile throws IllegalArgumentException when no provider with this
     * authority covers the file.
     */
    private Uri getFileUri(Context context, File file) {
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String packageName = context.getApplicationContext().getPackageName();
            uri = FileProvider.getUriForFile(context, packageName + ".file.provider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }

    private List<File> loadFiles() {
        // The path is the same folder that FileDownloadPlugin writes into: external storage, then
        // the package name, then Download.
        String baseDir = Environment.getExternalStorageDirectory().getPath() + File.separator + getApplicationContext().getPackageName() + File.separator + "Download" + File.separator;
        final File downloadDir = new File(baseDir);
        // listFiles returns null when the folder does not exist or is not a directory. Subfolders
        // are listed alongside files.
        File[] files = downloadDir.listFiles();
        if (files != null && files.length > 0) {
            //根据最新修改时间排序
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File f1, File f2) {
                    // Returning only the sign of the long difference avoids overflow from casting
                    // it to int. The result is ascending by modification time, so the oldest file
                    // comes first.
                    long diff = f1.lastModified() - f2.lastModified();
                    if (diff > 0)
                        return 1;
                    else if (diff == 0)
                        return 0;
                    else
                        return -1;
                }

                @Override
                public boolean equals(Object obj) {
                    return true;
                }
            });

            List<File> fileList = new ArrayList<>();
            fileList.addAll(Arrays.asList(files));
            return fileList;
        } else {
            // An empty or missing folder gives null, not an empty list.
            return null;
        }
    }
}
