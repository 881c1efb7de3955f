/*
 * Supplies one page of emoticons to a grid. Each cell is an EmoticonImageView that shows one
 * emoticon and reports clicks to the listener given at construction.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tellevel.astrachat.views.chat.EmoticonImageView;

public class EmoticonGridAdapter extends BaseAdapter {
	private Context context;
	private EmoticonImageView.EmoticonClickListener listener;
	private app.emoticon.Emoticon[] emoticons;

	public EmoticonGridAdapter(Context context, app.emoticon.Emoticon[] emoticons, EmoticonImageView.EmoticonClickListener listener) {
		this.context = context;
		this.listener = listener;
		this.emoticons = emoticons;
	}

	@Override
	public int getCount() {
		return emoticons.length;
	}

	@Override
	public Object getItem(int i) {
		return emoticons[i];
	}

	@Override
	public long getItemId(int i) {
		// Ids are array positions; the array is only set in the constructor, which keeps them
		// stable as hasStableIds claims.
		return i;
	}

	@Override
	public boolean hasStableIds() {
			return true;
		}

	@Override
	public boolean isEnabled(int i) {
		return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		// New cells receive the listener when created, while recycled cells already carry it, so
		// only the emoticon is swapped.
		if (convertView == null) {
			view = new EmoticonImageView(context, listener);
		} else {
			view = convertView;
		}

        ((EmoticonImageView)view).setEmoticon(emoticons[position]);

		return view;
	}
}
