/*
 * Shows the photo gallery of the restaurant in Data.restaurant as swipeable pages. The restaurant
 * is mapped to a folder name, and the images in that folder under the "issues" storage folder are
 * loaded into the shared Data.images. Data.images is set to null when the folder does not exist.
 * The pager adapter then pages through the images, and the index of the selected page is kept in
 * position.
 */
package bg.zenlaren.apps.gloria_mar;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import bg.zenlaren.apps.data.Data;
import bg.zenlaren.apps.data.GalleryPagerAdapter;

import ivy.mobile.Storage;

import java.io.File;

public class GalleryActivity extends Activity {
	
	protected ViewPager pager;
	protected int position;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_gallery);
		
		position = 0;
		
		String restaurant = "";
		
		switch (Data.restaurant) {
		case SOFIA:
			restaurant = "sofia";
			break;
		case PAMPOROVO:
			restaurant = "pamporovo";
			break;
		case NESSEBAR:
			restaurant = "nessebar";
			break;
		case CACAO_DEL_MAR:
			restaurant = "cacao";
			break;
		case MARINA_DINEVI:
			restaurant = "marina";
			break;
		}
		
		// Storage is initialized before Storage.folders is read to build the gallery path.
		Data.initStorage();
		
		// For NESSEBAR the path is the "issues" folder followed by GloriaMar/res_gallery_nessebar.
		String path = String.format("%s/GloriaMar/res_gallery_%s", Storage.folders.get("issues"), restaurant);
		
		File folder = new File(path);
		if (folder.exists()) {
			Data.images = Storage.getImageFiles(path);
		} else {
			Data.images = null;
		}
		
		pager = (ViewPager) findViewById(R.id.pager);
		// The adapter is given no image list of its own and is created only after Data.images has
		// been filled.
		pager.setAdapter(new GalleryPagerAdapter());
		pager.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				GalleryActivity.this.position = position;
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			
			@Override
			public void onPageScrollStateChanged(int state) {}
			
		});
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return false;
	}
	
}
