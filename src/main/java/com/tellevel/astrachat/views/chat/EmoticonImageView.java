/*
 * Provides one clickable emoticon cell. It shows a loading placeholder until setEmoticon stores
 * the emoticon and passes the view to EmoticonManager to load the image. A tap reports the stored
 * emoticon to the listener supplied at construction.
 */
package com.tellevel.astrachat.views.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import app.emoticon.Emoticon;
import app.emoticon.EmoticonManager;
import app.resources.AppResources.DrawableIds;

public class EmoticonImageView extends ImageView implements View.OnClickListener {
    private final EmoticonClickListener listener;
    private Emoticon emoticon;

    public EmoticonImageView(Context context, EmoticonClickListener listener) {
        super(context);
        this.listener = listener;
        // Taken from EmoticonManager.width when the view is created; later changes to that value
        // do not affect this view.
        maxSize = EmoticonManager.width;
        setImageResource(DrawableIds.emoticon_loading);
        setOnClickListener(this);
        setBackgroundResource(DrawableIds.emoticon_background);
    }

    public final int maxSize;
    public int emoticonType;

    @SuppressLint("NewApi")
	public void setEmoticon(Emoticon em) {
        emoticon = em;
        // Copies the emoticon's resourceId. It throws if em is null.
        emoticonType = em.resourceId;

        // software layer on Android 3.0+
        if (Build.VERSION.SDK_INT >= 11) {
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        EmoticonManager.setEmoticonImage(this);
    }

    /**
     * The callback method invoked when an emoticon is selected
     */
    @Override
    public void onClick(View v) {
        // If the view is clicked before setEmoticon, the listener receives null.
        listener.onEmoticonClick(emoticon);
    }

    public Emoticon getEmoticon() {
        return emoticon;
    }

    public interface EmoticonClickListener {
        void onEmoticonClick(Emoticon emoticon);
    }
}
