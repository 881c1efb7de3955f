/*
 * Feeds a fixed array of stickers into an Android adapter view, with one StickerImageView per
 * cell, each wired to the shared click listener. Positions double as item ids.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tellevel.astrachat.views.chat.StickerImageView;

public class StickerGridAdapter extends BaseAdapter {
	private Context context;
	private StickerImageView.StickerClickListener listener;
	private Sticker[] stickers;
	
	public StickerGridAdapter(Context context, Sticker[] stickers, StickerImageView.StickerClickListener listener) {
		this.context = context;
		this.listener = listener;
		this.stickers = stickers;
		// Calls getDrawable at largeWidth on every StickerSource and discards the result, so any
		// per-sticker caching is done before the grid shows; other sticker kinds are skipped here.
		for(Sticker sticker : stickers) {
			if(sticker instanceof StickerSource) {
				((StickerSource)sticker).getDrawable(app.emoticon.EmoticonManager.largeWidth);
			}
		}
	}
	
	@Override
	public int getCount() {
		return stickers.length;
	}

	@Override
	public Object getItem(int position) {
		return stickers[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each entry must be a StickerSource, because the bound view casts it to one; another kind
		// throws ClassCastException.
		View retval;
		if(convertView == null) {
			retval = new StickerImageView(context, listener);
		} else {
			retval = convertView;
		}
		
		((StickerImageView)retval).setSticker((StickerSource)stickers[position]);
		
		return retval;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}
}
