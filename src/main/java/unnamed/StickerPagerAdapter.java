/*
 * Builds the outer popup pager with up to two pages: an emoticon page with its own inner pager,
 * and a sticker page backed by a sticker adapter shared by every instance. The shared adapter is
 * created once, lazily, from the StickerCatalog for the context's resources. A tab exists only for
 * a category that is not empty, and instantiateItem picks the page by comparing the tab title with
 * the emoticon label.
 */
package unnamed;

import app.resources.AppResources;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class StickerPagerAdapter extends PagerAdapter {
	public interface EmoticonListener {
		public void onEmoticonPicked(app.emoticon.Emoticon emoticon);
	}
	
	public interface StickerListener {
		public void onStickerPicked(String stickerKey);
	}
	
	/**
	 * Because this adapter is static, the context first used to build it and its categories serve
	 * all later instances. Its listener is replaced by whichever instance last builds a sticker
	 * page.
	 */
	private static StickerPagerAdapter2 stickerAdapter;

	public static void initStickerStore(Context context) {
		StickerCatalog catalog = StickerCatalog.getCatalog(context.getResources());
		
		stickerAdapter = new StickerPagerAdapter2(context);
		stickerAdapter.setCategories(catalog);
	}
	
	private LayoutInflater inflater;
	private Context context;
	private app.emoticon.EmoticonGroup[] emoticonGroups;
	private EmoticonListener emoticonListener;
	private StickerListener stickerListener;
	private String[] tabTitles;
	private EmoticonPagerAdapter emoticonAdapter;
	
	public StickerPagerAdapter(Context context, app.emoticon.EmoticonGroup[] emoticonGroups, EmoticonListener emoticonListener, StickerListener stickerListener) {
		this.context = context;
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.emoticonListener = emoticonListener;
		this.stickerListener = stickerListener;
		this.emoticonGroups = emoticonGroups;
		
		if(stickerAdapter == null) {
			initStickerStore(context);
		}

		// Title order fixes page order. With no emoticon groups and a sticker adapter that is not
		// empty, there is one tab, and position 0 is the sticker page.
		List titles = new ArrayList();
		if(this.emoticonGroups.length > 0) {
			titles.add(context.getString(AppResources.StringIds.label_emoticon));
		}
		if(stickerAdapter.getCount() > 0) {
			titles.add(context.getString(AppResources.StringIds.label_sticker));
		}
		
		this.tabTitles = (String[])titles.toArray(new String[titles.size()]);
	}
	
	@Override
	public int getCount() {
		return tabTitles.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View retval;
		// Any title other than the emoticon label yields the sticker page.
		if(tabTitles[position].equals(context.getString(AppResources.StringIds.label_emoticon))) {
			retval = inflater.inflate(AppResources.LayoutIds.emoticons_popup, null);
			ViewPager pager = (ViewPager)retval.findViewById(AppResources.ViewIds.emoticons_pager);
			// A new emoticon adapter is built each time this page is instantiated, and
			// setEmoticonListener forwards only to the latest one.
			emoticonAdapter = new EmoticonPagerAdapter(context, emoticonGroups);
			emoticonAdapter.setListener(emoticonListener);
			// The limit equals the group count, so every inner page stays instantiated.
			pager.setOffscreenPageLimit(emoticonGroups.length);
			pager.setAdapter(emoticonAdapter);
			TabPageIndicator indicator = (TabPageIndicator)retval.findViewById(AppResources.ViewIds.titles);
			indicator.setViewPager(pager);
		} else {
			retval = inflater.inflate(AppResources.LayoutIds.sticker_popup, null);
			ViewPager pager = (ViewPager)retval.findViewById(AppResources.ViewIds.emoticons_pager);
			stickerAdapter.setListener(stickerListener);
			pager.setOffscreenPageLimit(stickerAdapter.getCount());
			pager.setAdapter(stickerAdapter);
			TabPageIndicator indicator = (TabPageIndicator)retval.findViewById(AppResources.ViewIds.titles);
			indicator.setViewPager(pager);
		}
		// The page view itself is the key object, which is why isViewFromObject compares by
		// identity.
		container.addView(retval);
		return retval;
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		return tabTitles[position];
	}

	public void setEmoticonListener(EmoticonListener emoticonListener) {
		this.emoticonListener = emoticonListener;
		if(this.emoticonAdapter != null) {
			this.emoticonAdapter.setListener(emoticonListener);
		}
	}
}
