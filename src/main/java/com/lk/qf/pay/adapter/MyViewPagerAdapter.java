/*
 * Serves an endless ViewPager by reusing a fixed list of page views: getCount is
 * Integer.MAX_VALUE, and each page position maps to view index position modulo the list size.
 * instantiateItem attaches that view, records which position it shows, and fills it with one of
 * three background images and the matching ActivityInfo values. destroyItem removes the view only
 * if no later position has claimed it. The Integer index returned as the page key is what
 * isViewFromObject matches.
 */
package com.lk.qf.pay.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.callatro.pay.R;
import com.lk.qf.pay.beans.ActivityInfo;

import java.text.DecimalFormat;
import java.util.List;

public  class MyViewPagerAdapter extends PagerAdapter {
    //界面列表
    private List<View> mListViews;
    private Context context;
	private List<ActivityInfo> activityinfolist;
	private Drawable drawable;
	// Page position each view index currently shows.
	private SparseIntArray mShownPositions = new SparseIntArray();
	/**
	 * Background images, picked by view index modulo 3.
	 */
	private int[] mImages = new int[] {
	    	R.drawable.kapianer,
	    	R.drawable.kapiansan,
	    	R.drawable.kapianyi
	    };
	public MyViewPagerAdapter(List<View> mListViews2, Context mContext, List<ActivityInfo> activityinfolist) {
		this.mListViews=mListViews2;
    	this.context=mContext;
    	this.activityinfolist=activityinfolist;
	}
	
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    	
    	// With three views, page 5 maps to index 2.
    	int pos = position % mListViews.size();
    	View view = mListViews.get(pos);
    	// The view may already have been taken over by a newer page.
    	if (mShownPositions.get(pos, position) != position) {
    		return;
    	}
        ((ViewPager) container).removeView(view);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
    	int i = position % mListViews.size();
    	Log.i("jin","position"+i);
    	View view =mListViews.get(i);
    	// A view can have only one parent, so it is detached from its earlier page before being
    	// added here.
    	ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        ((ViewPager)container).addView(view); 
        mShownPositions.put(i, position);
        
        // The cast requires a bitmap drawable; the radius 0 passed below gives square corners, so
        // the image set is an ARGB_8888 copy.
        drawable = context.getResources().getDrawable(mImages[i%3]);
		BitmapDrawable bd = (BitmapDrawable) drawable;  
		Bitmap bm = bd.getBitmap();
		ImageView iv= (ImageView) mListViews.get(i).findViewById(R.id.ivs);
		iv.setImageBitmap(MyViewPagerAdapter.getRoundedCornerBitmap(bm, 0));
		
		TextView tv_fxje = (TextView) mListViews.get(i).findViewById(R.id.tv_fxje);
		TextView tv_cgyq = (TextView) mListViews.get(i).findViewById(R.id.tv_cgyq);
		TextView tv_cgyq2 = (TextView) mListViews.get(i).findViewById(R.id.tv_cgyq2);
		TextView activity_name= (TextView) mListViews.get(i).findViewById(R.id.activity_name);
		// Any failure here, such as activityinfolist having fewer entries than views, is caught
		// and leaves the texts as they were.
		try {
			double ss = activityinfolist.get(i).getActivity_backmoney();
			
			// Two decimals, so 12.5 becomes 12.50.
			String fxje = new DecimalFormat("0.00").format(ss);
			Log.i("jin","activityinfolist+"+activityinfolist.size());
			activity_name.setText(activityinfolist.get(i).getActivity_name());
			tv_fxje.setText(fxje);
			tv_cgyq.setText("新用户"+activityinfolist.get(i).getFirst_purchasecount()+"台");
			tv_cgyq2.setText(activityinfolist.get(i).getDaily_purchasecount()+"台");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
        return i;
    }

    @Override
    public int getCount() {
       return Integer.MAX_VALUE;
    }
    
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Uses the same modulo as instantiateItem, so the Integer key matches its view.
        return view == mListViews.get((Integer)object % mListViews.size());
    }
    
    
    /**
     * Draws a red rounded rectangle as a mask, then SRC_IN keeps the source bitmap only where the
     * mask is opaque, clipping it to corners of radius pixels.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {  
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap  
                .getHeight(), Bitmap.Config.ARGB_8888);  
        Canvas canvas = new Canvas(output);  
      
        final Paint paint = new Paint();  
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap  
                .getHeight());  
        final RectF rectF = new RectF(rect);  
        final float roundPx = pixels;  

        paint.setAntiAlias(true);  
        canvas.drawARGB(0, 0, 0, 0);  
        paint.setColor(Color.RED);  
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);  
      
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));  
        canvas.drawBitmap(bitmap, rect, rect, paint);  
      
        return output;  
    }
}
