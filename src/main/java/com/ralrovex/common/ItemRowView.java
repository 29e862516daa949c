/*
 * Builds a composite list row with a title, a subtitle, left and right icons, and a lock icon.
 * setTexts and setSubtitle set the text and the selection state, and setLock dims the lock icon
 * during recording. A long press on the lock icon is forwarded to the owner.
 */
package com.ralrovex.common;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Row view built from R.layout.item_row. The child lookups in initViews must run after the
 * inflate.
 */
public class ItemRowView extends RelativeLayout {

    private TextView titleView;
    private TextView subtitleView;
    private ImageView lockIcon;

    private ImageView leftIcon;

    private ImageView rightIcon;
    /**
     * Used only by the lock icon's long-press handler. It must be set before initViews runs, which
     * the constructor does.
     */
    MainControl owner;

    public ItemRowView(MainControl owner) {

        super(owner.getContext());
        this.owner = owner;
        initViews();
    }

    private void initViews() {
        Context context = getContext();

        inflate(context, R.layout.item_row, this);

        titleView = (TextView) findViewById(R.id.row_title);
        subtitleView = (TextView) findViewById(R.id.row_subtitle);
        lockIcon = (ImageView) findViewById(R.id.lock_icon);
        leftIcon = (ImageView) findViewById(R.id.left_icon);
        rightIcon = (ImageView) findViewById(R.id.right_icon);
        // A long press on the lock icon calls owner.releaseKeyLock(). Returning true keeps the press from
        // also counting as a click.
        lockIcon.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                owner.releaseKeyLock();
                return true;
            }
        });
    }

    public void setTexts(String title, String text, boolean selected) {
        titleView.setText(title);
        setSubtitle(text, selected);
    }

    /**
     * Selection swaps the icons. The left icon becomes INVISIBLE and keeps its space in the
     * layout, while the right icon becomes GONE and takes no space.
     */
    public void setSubtitle(String text, boolean selected) {
        subtitleView.setText(text);
        if (selected) {
            leftIcon.setVisibility(INVISIBLE);
            rightIcon.setVisibility(VISIBLE);
        } else {
            rightIcon.setVisibility(GONE);
            leftIcon.setVisibility(VISIBLE);
        }
    }

    public void setLock(boolean recording) {
        if (recording) {
            // An alpha of 70 out of 255 dims the icon to about 27% opacity while recording.
            // Otherwise it is fully opaque.
            lockIcon.setImageAlpha(70);
        } else {
            lockIcon.setImageAlpha(255);
        }
    }
}
