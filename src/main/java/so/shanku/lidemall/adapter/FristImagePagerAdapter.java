/*
 * Pages through a fixed list of ImageViews, each page being the ImageView itself. instantiateItem
 * adds the view at that index to the pager and returns the same view as the page key,
 * isViewFromObject matches pages by identity, and destroyItem removes that view again.
 */
package so.shanku.lidemall.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

import so.shanku.lidemall.GuiViewActivity;

public class FristImagePagerAdapter extends PagerAdapter{
	ArrayList<ImageView> fristImage;
	Context context;
	
	public FristImagePagerAdapter(){
		
	}
	public FristImagePagerAdapter(GuiViewActivity activity,
			ArrayList<ImageView> fristImage) {
		super();
		context = activity;
		this.fristImage=fristImage;
	}

	@Override
	public int getCount() {
		return fristImage.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		
		return view==object;
	}

	@Override
	public void destroyItem(ViewGroup view, int position, Object object) {
		view.removeView(fristImage.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup view, int position) {
		view.addView(fristImage.get(position));
		return fristImage.get(position);
	}


}
