/*
 * Pages through emoticon groups. Each page inflates a grid layout and fills it with an
 * EmoticonGridAdapter for that group's emoticons, forwarding clicks to the listener set with
 * setListener. The pager-indicator methods give each page an icon drawable from the group's
 * resourceId and an empty title.
 */
package unnamed;

import app.resources.AppResources;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.tellevel.astrachat.views.chat.EmoticonImageView;

public class EmoticonPagerAdapter extends PagerAdapter implements com.viewpagerindicator.a_2 {

    private Context context;
    private int pageCount;
    private LayoutInflater inflater;
    private app.emoticon.EmoticonGroup[] emoticonPages;

	private StickerPagerAdapter.EmoticonListener listener;

    public EmoticonPagerAdapter(Context context, app.emoticon.EmoticonGroup[] emoticonPages) {
        this.context = context;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.emoticonPages = emoticonPages;
        // The page count is taken from the array once, at construction.
        this.pageCount = emoticonPages.length;
    }

	public void setListener(StickerPagerAdapter.EmoticonListener listener) {
		this.listener = listener;
	}

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public boolean isViewFromObject(View v, Object o) {
        // instantiateItem returns the inflated layout itself, so identity comparison is enough.
        return v == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View layout = inflater.inflate(AppResources.LayoutIds.emoticon_grid, null);
        GridView view = (GridView)layout.findViewById(AppResources.ViewIds.emoticon_grid);
        // The click handler reads the listener field when a click happens, so setListener may come
        // after pages are built but must come before the first click.
        view.setAdapter(new EmoticonGridAdapter(context, emoticonPages[position].getEmoticons(), new EmoticonImageView.EmoticonClickListener() {
            @Override
            public void onEmoticonClick(app.emoticon.Emoticon emo) {
                listener.onEmoticonPicked(emo);
            }
        }));
        // The page adds itself to the container here, and destroyItem removes the same view.
        container.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
    
    @Override
    public int a(int position) {
        return 0;
    }
    
    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }
    
    @Override
    public Drawable a(int position, boolean selected) {
        // The indicator's tab icon for a page comes from its group's resourceId through
        // EmoticonManager.
        return app.emoticon.EmoticonManager.getDrawable2(emoticonPages[position].resourceId);
    }
}
