/*
 * Provides one square, clickable sticker cell. The constructor sizes it from density-independent
 * units and shows a loading placeholder. setSticker replaces the placeholder with the sticker's
 * drawable, and a tap reports the stored sticker to the listener.
 */
package com.tellevel.astrachat.views.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import app.emoticon.EmoticonManager;
import app.resources.AppResources.DrawableIds;

import unnamed.Sticker;
import unnamed.StickerSource;

public class StickerImageView extends ImageView implements View.OnClickListener {
    private final StickerClickListener listener;
    private StickerSource sticker;
    /**
     * Edge length in dp; the constructor overwrites it with the pixel value.
     */
    private int size = 84;

    public StickerImageView(Context context, StickerClickListener listener) {
        super(context);
        this.listener = listener;
        setImageResource(DrawableIds.emoticon_loading);
        setOnClickListener(this);
        setBackgroundResource(DrawableIds.emoticon_background);
        final float scale = context.getResources().getDisplayMetrics().density;
        // Converts dp to pixels. For example, at density 2.0 the 84 becomes 168, so the cell is
        // 168 by 168 pixels.
        size = (int) (size*scale);
        this.setLayoutParams(new AbsListView.LayoutParams(size, size));
    }

    @SuppressLint("NewApi")
	public void setSticker(StickerSource s) {
        sticker = s;

        // software layer on Android 3.0+
        if (Build.VERSION.SDK_INT >= 11) {
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // Requests the drawable at twice EmoticonManager.largeWidth. This is independent of the
        // cell size set in the constructor.
        setImageDrawable(sticker.getDrawable(EmoticonManager.largeWidth*2));
    }

    /**
     * The callback method invoked when a sticker is selected
     */
    @Override
    public void onClick(View v) {
        // If the view is clicked before setSticker, the listener receives null.
        listener.onStickerClick(sticker);
    }

    public Sticker getSticker() {
        // Returns the stored StickerSource, typed as Sticker.
        return sticker;
    }

    public interface StickerClickListener {
        void onStickerClick(Sticker sticker);
    }
}
