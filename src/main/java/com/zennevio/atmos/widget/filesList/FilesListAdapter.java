/*
 * Feeds a ListView with one row per File, showing its name, last-modified time and a size string.
 * Each row's content area and slide-out delete button are wired to caller-supplied callbacks. Rows
 * are recycled through a Holder stored as the view tag, and each bind resets the row's
 * SlidingDeleteMenu to closed. The list is kept by reference, so a caller changes it and then
 * calls refreshListView; the callbacks get only a row position and never edit the list here.
 */
package com.zennevio.atmos.widget.filesList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennevio.atmos_jsbridge_enhanced.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class FilesListAdapter extends BaseAdapter {

    private final LayoutInflater inflater;

    private List<File> files;

    public FilesListAdapter(Context context, List<File> files) {
        inflater = LayoutInflater.from(context);
        // A null list becomes an empty one, so getCount and getView never have to check for null.
        this.files = null != files ? files : new LinkedList<File>();
    }

    public interface OnDeleteListener {
        void onDelete(int position);
    }

    public interface OnSelectListener {
        void onSelect(int position);
    }

    private OnDeleteListener onDeleteListener;
    private OnSelectListener onSelectListener;

    /**
     * Formats lastModified, not a creation time, as year-month-day hour:minute; a null file, a
     * missing path or a directory all give empty text.
     */
    private String getFileCreateTimeString(File file) {
        if (null != file && file.exists() && file.isFile()) {
            Date date = new Date(file.lastModified());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            return sdf.format(date);
        }
        return "";
    }

    /**
     * Integer division is used throughout, so sizes are truncated rather than rounded: 1023 bytes
     * gives "1023B" and 1536 bytes gives "1KB".
     */
    private String getFileLengthString(File file) {
        if (null != file && file.exists() && file.isFile()) {
            long kb, mb, gb;
            long length = file.length();
            if (length < 1024) {
                return length + "B";
            }
            if ((kb = length / 1024) < 1024) {
                return kb + "KB";
            }
            // one decimal digit: remainder scaled to tenths of the next unit
            if ((mb = kb / 1024) < 1024) {
                // For 1,572,864 bytes, kb is 1536 and mb is 1; 1536 % 1024 = 512, times 10 is
                // 5120, over 1024 is 5, so the text is "1.5MB".
                return mb + "." + kb % 1024 * 10 / 1024 + "MB";
            }
            gb = mb / 1024;
            // Same tenths step one unit up; mb % 1024 is at most 1023, so the decimal digit stays
            // in 0..9.
            return gb + "." + mb % 1024 * 10 / 1024 + "GB";
        }
        return "";
    }

    private String getFileNameString(File file) {
        if (null != file && file.exists() && file.isFile()) {
            return file.getName();
        }
        return "";
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public File getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an item's id changes when earlier items are removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (null == convertView) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.item_file_select, null);
            holder.tvFileName = (TextView) convertView.findViewById(R.id.tvFileName);
            holder.tvFileCreateTime = (TextView) convertView.findViewById(R.id.tvFileCreateTime);
            holder.tvFileLength = (TextView) convertView.findViewById(R.id.tvFileLength);
            holder.rlContent = (RelativeLayout) convertView.findViewById(R.id.rlContent);
            holder.tvSlidMenuDelete = (TextView) convertView.findViewById(R.id.tvSlidMenuDelete);
            holder.slidMenu = (SlidingDeleteMenu) convertView.findViewById(R.id.slidMenu);
            // The Holder tag lets a recycled row skip the findViewById lookups on later binds.
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.tvFileName.setText(getFileNameString(files.get(position)));
        holder.tvFileCreateTime.setText(getFileCreateTimeString(files.get(position)));
        holder.tvFileLength.setText(getFileLengthString(files.get(position)));
        // A recycled row may have been left swiped open; closing it without animation makes every
        // freshly bound row start closed.
        holder.slidMenu.closeMenu();

        // Both click listeners are replaced on every bind, so a recycled row reports the position
        // it now shows, not the one it was first built for.
        holder.rlContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != onSelectListener) {
                    onSelectListener.onSelect(position);
                }
            }
        });
        holder.tvSlidMenuDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != onDeleteListener) {
                    onDeleteListener.onDelete(position);
                }
            }
        });

        return convertView;
    }

    public void refreshListView(final ListView filesListView) {
        notifyDataSetChanged();
        // Setting the same layout params again makes the ListView request a new layout after the
        // data change.
        filesListView.setLayoutParams(filesListView.getLayoutParams());
    }

    public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
        this.onDeleteListener = onDeleteListener;
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    /**
     * Caches the row's views found by id, stored as the row's tag in getView.
     */
    public static class Holder {
        TextView tvFileName, tvFileCreateTime, tvFileLength;
        RelativeLayout rlContent;
        TextView tvSlidMenuDelete;
        SlidingDeleteMenu slidMenu;
    }
}
