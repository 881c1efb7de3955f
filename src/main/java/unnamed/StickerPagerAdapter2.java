/*
 * Android pager adapter with one page per sticker category, each page a grid of that category's
 * stickers. setCategories builds a grid adapter and a tab icon for every category ahead of time.
 * instantiateItem inflates a grid layout and attaches the prebuilt adapter for its position.
 * Sticker taps are forwarded by name to a listener held through a weak reference, so the adapter
 * does not keep the listener alive.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import app.emoticon.EmoticonManager;
import app.resources.AppResources;
import com.tellevel.astrachat.views.chat.StickerImageView;

import java.lang.ref.WeakReference;

public class StickerPagerAdapter2 extends PagerAdapter implements com.viewpagerindicator.a_2 {
    private LayoutInflater inflater;
    private Context context;
    private StickerCollection setCategories;
    private StickerGridAdapter[] gridAdapters;
    private WeakReference listener;
    private Drawable[] icons;

    public StickerPagerAdapter2(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Starts as a weak reference to null, so taps before setListener are dropped.
        this.listener = new WeakReference<StickerPagerAdapter.StickerListener>(null);
    }

    /**
     * Must be called before the pager requests pages; getCount is 0 until then, and
     * instantiateItem and the icon lookup index the arrays built here by position.
     */
    public void setCategories(final StickerCollection setCategories) {
        this.setCategories = setCategories;

        final String[] categories = this.setCategories.getCategories();

        gridAdapters = new StickerGridAdapter[categories.length];
        icons = new Drawable[categories.length];

        for(int i = 0; i < categories.length; i++) {
        	String category = categories[i];
            Sticker[] stickers = setCategories.getStickers(category);

            // Catalog collections render a category icon at the normal emoticon width. Other
            // collections use the first sticker's drawable at the large width, which requires each
            // category to have at least one sticker and that sticker to be a StickerSource.
            if(setCategories instanceof StickerCatalog) {
            	icons[i] = ((StickerCatalog)setCategories).renderDrawable(category, EmoticonManager.width);
            }
            else {
            	icons[i] = ((StickerSource)stickers[0]).getDrawable(EmoticonManager.largeWidth);
            }
            
            gridAdapters[i] = new StickerGridAdapter(context, stickers,
                new StickerImageView.StickerClickListener() {
                    @Override
                    public void onStickerClick(Sticker sticker) {
                        // The listener is read at tap time, so one set after this call still
                        // receives taps; if it has been collected, the tap does nothing.
                        StickerPagerAdapter.StickerListener listener = (StickerPagerAdapter.StickerListener) StickerPagerAdapter2.this.listener.get();

                        if(listener != null) {
                            listener.onStickerPicked(sticker.getName());
                        }
                    }
                });
        }
    }

    public void setListener(StickerPagerAdapter.StickerListener listener) {
        this.listener = new WeakReference<StickerPagerAdapter.StickerListener>(listener);
    }

    @Override
    public int getCount() {
        // Re-reads the categories on each call; the arrays from setCategories must have the same
        // length for positions to line up.
        return setCategories == null ? 0 : setCategories.getCategories().length;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return (view == o);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int layoutId = AppResources.LayoutIds.sticker_grid;

        // Inflated without a parent and then added to the container explicitly; the returned view
        // is the page key, so isViewFromObject compares by identity.
        View view = inflater.inflate(layoutId, null);

        GridView grid = (GridView) view.findViewById(AppResources.ViewIds.emoticon_grid);
        grid.setAdapter(gridAdapters[position]);

        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int a(int position) {
        // Returns 0 for every position.
        return 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The page title is the category name at that position.
        return setCategories.getCategories()[position];
    }

	@Override
	public Drawable a(int index, boolean selected) {
		// Returns the prebuilt icon for the index; the selected flag does not change it.
		return icons[index];
	}
}
