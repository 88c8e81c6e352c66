/*
 * Feeds a ViewPager one page per file in Data.images, each page an inflated gallery_item layout
 * whose image view shows the decoded file. Pages are created on demand by instantiateItem and
 * removed again by destroyItem. The inflated view itself is the key object, which is why
 * isViewFromObject compares by identity.
 */
package bg.zenlaren.apps.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import bg.zenlaren.apps.gloria_mar.R;

@SuppressLint("DefaultLocale")
public class GalleryPagerAdapter extends PagerAdapter {

	/**
	 * Holds only the image view of the page instantiated last; each call overwrites it.
	 */
	protected ImageView imageView;

	protected View.OnTouchListener gestureListener;

	@Override
	public int getCount() {
		return Data.images != null && Data.images.length != 0 ? Data.images.length
				: 0;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public Object instantiateItem(View pager, int position) {
		LayoutInflater inflater = (LayoutInflater) pager.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.gallery_item, null);

		((ViewPager) pager).addView(view, 0);

		imageView = (ImageView) view.findViewById(R.id.image);

		// A position outside the current array leaves the page without an image.
		if (Data.images != null && position >= 0
				&& position < Data.images.length) {
			imageView.setImageBitmap(BitmapFactory.decodeFile(Data.images[position]
					.getAbsolutePath()));
		}

		return view;
	}

	@Override
	public void destroyItem(View pager, int position, Object view) {
		((ViewPager) pager).removeView((View) view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
