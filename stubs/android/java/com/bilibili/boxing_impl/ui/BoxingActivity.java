// Stand-in for boxing-impl's picker screen (com.bilibili.boxing_impl.ui.BoxingActivity): a grid of
// the images found on external storage (newest first). Tapping one returns its path through
// Boxing.getResult; with a crop option the image is first cut to the aspect ratio around its centre
// and saved as PNG at the option's destination, whose path is returned instead.
package com.bilibili.boxing_impl.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bilibili.boxing.Boxing;
import com.bilibili.boxing.model.config.BoxingConfig;
import com.bilibili.boxing.model.config.BoxingCropOption;
import com.bilibili.boxing.utils.BoxingExecutor;
import com.bilibili.boxing.utils.BoxingLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BoxingActivity extends Activity {
    private static final int COLUMNS = 3;
    private final List<File> images = new ArrayList<>();
    private BoxingConfig config;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = (BoxingConfig) getIntent().getSerializableExtra(Boxing.EXTRA_CONFIG);
        setTitle("选择图片");
        int cell = getResources().getDisplayMetrics().widthPixels / COLUMNS;
        GridView gvMedia = new GridView(this);
        gvMedia.setNumColumns(COLUMNS);
        TextView tvEmpty = new TextView(this);
        tvEmpty.setText("没有找到图片");
        tvEmpty.setGravity(Gravity.CENTER);
        FrameLayout flRoot = new FrameLayout(this);
        flRoot.addView(gvMedia);
        flRoot.addView(tvEmpty);
        gvMedia.setEmptyView(tvEmpty);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public Object getItem(int position) {
                return images.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView iv = (ImageView) convertView;
                if (iv == null) {
                    iv = new ImageView(BoxingActivity.this);
                    iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    iv.setLayoutParams(new AbsListView.LayoutParams(cell, cell));
                }
                String path = images.get(position).getPath();
                iv.setTag(path);
                iv.setImageResource(config.getMediaPlaceHolderRes());
                ImageView target = iv;
                // The grid decodes its own thumbnails and never calls the app's
                // IBoxingMediaLoader, which Boxing's picker uses to draw each grid cell.
                BoxingExecutor.getInstance().runWorker(() -> {
                    Bitmap thumb = decode(path, cell);
                    target.post(() -> {
                        if (thumb != null && path.equals(target.getTag())) {
                            target.setImageBitmap(thumb);
                        }
                    });
                    return null;
                });
                return iv;
            }
        };
        gvMedia.setAdapter(adapter);
        gvMedia.setOnItemClickListener((parent, view, position, id) -> choose(images.get(position).getPath()));
        setContentView(flRoot);
        BoxingExecutor.getInstance().runWorker(() -> {
            List<File> found = new ArrayList<>();
            // Images are found by walking the files on external storage, not by querying
            // MediaStore as Boxing does. Hidden entries and the Android folder are skipped, and
            // nothing is shown until the whole walk ends.
            collect(Environment.getExternalStorageDirectory(), found);
            Collections.sort(found, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
            runOnUiThread(() -> {
                images.addAll(found);
                adapter.notifyDataSetChanged();
            });
            return null;
        });
    }

    private static void collect(File dir, List<File> found) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.getName().startsWith(".") || file.getName().equals("Android")) {
                continue;
            }
            if (file.isDirectory()) {
                collect(file, found);
            } else if (file.getName().matches("(?i).+\\.(jpe?g|png|webp|gif|bmp)")) {
                found.add(file);
            }
        }
    }

    private void choose(String path) {
        BoxingCropOption crop = config.getCropOption();
        if (crop == null) {
            finishWith(path);
            return;
        }
        // No crop screen opens here. In Boxing the user frames the crop in a uCrop screen, while
        // this picks the centred region with no input.
        BoxingExecutor.getInstance().runWorker(() -> {
            String cropped = crop(path, crop);
            runOnUiThread(() -> {
                if (cropped != null) {
                    finishWith(cropped);
                } else {
                    Toast.makeText(this, "无法读取该图片", Toast.LENGTH_SHORT).show();
                }
            });
            return null;
        });
    }

    private void finishWith(String path) {
        ArrayList<String> result = new ArrayList<>(Collections.singletonList(path));
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(Boxing.EXTRA_RESULT, result));
        finish();
    }

    /** Cuts the largest centred part with the option's aspect ratio and writes it as PNG. */
    private static String crop(String path, BoxingCropOption option) {
        Bitmap src = decode(path, 1080);
        if (src == null) {
            return null;
        }
        int w = src.getWidth(), h = src.getHeight();
        if (option.getAspectRatioX() > 0 && option.getAspectRatioY() > 0) {
            float ratio = option.getAspectRatioX() / option.getAspectRatioY();
            if (w > h * ratio) {
                w = Math.round(h * ratio);
            } else {
                h = Math.round(w / ratio);
            }
        }
        Bitmap out = Bitmap.createBitmap(src, (src.getWidth() - w) / 2, (src.getHeight() - h) / 2, w, h);
        File dest = new File(option.getDestination().getPath());
        dest.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(dest)) {
            out.compress(Bitmap.CompressFormat.PNG, 100, os);
        } catch (IOException e) {
            BoxingLog.d("crop to " + dest + " failed: " + e);
            return null;
        }
        return dest.getPath();
    }

    /** Decodes the image scaled down by powers of two until its shorter side is near {@code size}. */
    private static Bitmap decode(String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (Math.min(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= size) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
