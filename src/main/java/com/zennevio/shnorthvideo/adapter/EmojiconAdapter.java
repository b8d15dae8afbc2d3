/*
 * Feeds an emoji grid. Each cell is the layout R.layout.emojicon_item, and its EmojiconTextView
 * shows one Emojicon's character.
 */
package com.zennevio.shnorthvideo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.zennevio.shnorthvideo.R;

import io.github.rockerhieu.emojicon.EmojiconTextView;
import io.github.rockerhieu.emojicon.emoji.Emojicon;

/**
 * Grid cells of emojis, in the emojicon library's own cell layout.
 */
public class EmojiconAdapter extends ArrayAdapter<Emojicon> {

    /**
     * This decides whether the text view draws emojis with the system font or with the library's
     * images.
     */
    private final boolean useSystemDefault;

    public EmojiconAdapter(Context context, Emojicon[] data, boolean useSystemDefault) {
        super(context, R.layout.emojicon_item, data);
        this.useSystemDefault = useSystemDefault;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Recycled cells are reused, and only a missing one is inflated.
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.emojicon_item, parent, false);
        }
        EmojiconTextView icon = view.findViewById(R.id.emojicon_icon);
        // This is set on every bind, because a recycled cell keeps whatever setting it was last
        // given.
        icon.setUseSystemDefault(useSystemDefault);
        icon.setText(getItem(position).getEmoji());
        return view;
    }
}
