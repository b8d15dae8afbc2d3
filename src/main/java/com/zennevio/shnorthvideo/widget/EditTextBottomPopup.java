/*
 * Bottom comment input with a switchable emoji panel. onCreate binds the views and fills the grid
 * with the People emoji set, and onShow wires the handlers each time the popup shows. The emoji
 * button and a tap on the text field switch between the soft keyboard and the panel, sharing the
 * isEmojiInput flag with a delayed show of the panel. A grid tap inserts the emoji at the cursor.
 * The send button only dismisses; callers read the text afterwards through getComment.
 */
package com.zennevio.shnorthvideo.widget;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopup.util.KeyboardUtils;
import com.zennevio.shnorthvideo.R;
import com.zennevio.shnorthvideo.adapter.EmojiconAdapter;

import io.github.rockerhieu.emojicon.EmojiconEditText;
import io.github.rockerhieu.emojicon.emoji.Emojicon;
import io.github.rockerhieu.emojicon.emoji.People;

public class EditTextBottomPopup extends BottomPopupView {
    /**
     * True while the emoji panel is the active input and the button shows the keyboard icon; the
     * delayed runnable reads it to skip a pending panel show.
     */
    private boolean isEmojiInput = false;
    private int mEmojiconType;
    private GridView gvEmoji;
    private EmojiconEditText etComment;
    private boolean mUseSystemDefault = false;
    private Emojicon[] mEmojicons;
    private Activity context;
    private LinearLayout llEmoji, llComment;
    private ImageView ivEmoji;

    public EditTextBottomPopup(Activity context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        llEmoji = findViewById(R.id.llEmoji);
        etComment = findViewById(R.id.etComment);
        ivEmoji = findViewById(R.id.ivEmoji);
        gvEmoji = findViewById(R.id.gvEmoji);
        llComment = findViewById(R.id.llComment);

        mEmojiconType = 0;
        mEmojicons = People.DATA;
        mUseSystemDefault = false;
        gvEmoji.setAdapter(new EmojiconAdapter(context, mEmojicons, mUseSystemDefault));
    }

    @Override
    protected void onShow() {
        super.onShow();
        // Sending only closes the popup; the text stays in the field for getComment to read.
        findViewById(R.id.ivSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ivEmoji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEmojiInput) {
                    KeyboardUtils.showSoftInput(etComment);
                    ivEmoji.setImageResource(R.drawable.ic_emoji);
                    isEmojiInput = false;
                    llEmoji.setVisibility(GONE);

                } else {
                    // The keyboard is hidden first and the panel shown 500ms later, so the panel
                    // appears after the keyboard has had time to close, unless the user has
                    // switched back to the keyboard meanwhile.
                    KeyboardUtils.hideSoftInput(llComment);
                    ivEmoji.setImageResource(R.drawable.ic_keyboard);
                    isEmojiInput = true;
                    llEmoji.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isEmojiInput) {
                                llEmoji.setVisibility(VISIBLE);
                            }
                        }
                    }, 500);
                }
            }
        });
        // Tapping the field while the panel is active returns to the keyboard; otherwise the tap
        // changes nothing here.
        etComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEmojiInput) {
                    KeyboardUtils.showSoftInput(etComment);
                    ivEmoji.setImageResource(R.drawable.ic_emoji);
                    isEmojiInput = false;
                    llEmoji.setVisibility(GONE);
                }
            }
        });
        gvEmoji.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same array the adapter was built from.
                Emojicon emoji = mEmojicons[position];
                if (etComment == null || emoji == null) {
                    return;
                }
                int start = etComment.getSelectionStart();
                int end = etComment.getSelectionEnd();
                // A negative start means there is no cursor position, so the emoji goes at the
                // end.
                if (start < 0) {
                    etComment.append(emoji.getEmoji());
                } else {
                    // min and max handle a selection made backwards, and the selected range is
                    // replaced: "abcd" with 1 to 3 selected becomes "a", the emoji, then "d". With
                    // no selection, start equals end and the emoji is inserted at the cursor.
                    etComment.getText().replace(Math.min(start, end),
                            Math.max(start, end), emoji.getEmoji(), 0,
                            emoji.getEmoji().length());
                }
            }
        });
    }

    @Override
    protected void onDismiss() {
        super.onDismiss();
    }

    public String getComment() {
        // Trimmed, so leading and trailing whitespace is dropped and whitespace-only input returns
        // an empty string.
        return ((EditText) findViewById(R.id.etComment)).getText().toString().trim();
    }

    @Override
    protected void showSoftInput(View focusView) {
        super.showSoftInput(focusView);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.layout_edit_bottom_pop;
    }
}
