/*
 * Shows the strings from the "imageURLs" extra as a two-column grid of images and returns the one
 * the user taps. MyImageAdapter decodes each entry as a local file path and shows the
 * unknown-album drawable when decoding yields nothing. A tap finishes with RESULT_OK and the
 * chosen string in the "path" extra.
 */
package mobi.rennovik.itag;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;

public class PictureSearch extends Activity {
	private ArrayList<String> picURLs;
	private GridView mGridView;
	private ArrayList<Bitmap> bmList = new ArrayList<Bitmap>();
	
	private int imageWidth = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gridimagelist);
		picURLs = getIntent().getExtras().getStringArrayList("imageURLs");
		
		Display display = getWindowManager().getDefaultDisplay(); 
		int width = display.getWidth();
		// Fits two square columns between three 10 dp gaps. For example, a 480 px screen at
		// density 1.5 gives 15 px gaps and (480 - 45) / 2 = 217 px per image.
		imageWidth = (width-dip2px(this, 10)*3)/2;
		mGridView = (GridView)findViewById(R.id.ImageGridView);
		mGridView.setColumnWidth(imageWidth);
		mGridView.setAdapter(new MyImageAdapter(this,picURLs));
		
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();          
			    // This class does not route the result: setResult delivers the intent to whichever
			    // activity started this one.
			    intent.setClass(PictureSearch.this, Mp3Editor.class);          
			    intent.putExtra("path", picURLs.get(position));
			    setResult(RESULT_OK, intent);
			    finish();
			}
		});
	}
	
	/**
	 * Rounds to the nearest pixel; for example, 10 dp at density 1.33 is 13.3 + 0.5 = 13.8,
	 * truncated to 13.
	 */
	public static int dip2px(Context context, float dipValue) { 
	    final float scale = context.getResources().getDisplayMetrics().density; 
	    return (int) (dipValue * scale + 0.5f); 
	} 
	
	public class MyImageAdapter extends BaseAdapter{
		private Context ctx;
		private ArrayList<String> imageList;
		private int mGalleryItemBackground;
		
		/**
		 * The list size captured at construction; positions at or beyond it get a bare ImageView.
		 */
		private int max;
		
		 public float getScale(boolean focused, int offset) {
		        return Math.max(0, 1.0f - 0.2f * Math.abs(offset));
		 }
		
		public MyImageAdapter(Context context, ArrayList<String> il){
			ctx = context;
			imageList = il;
			max = il.size();
			
			// Uses the first attribute of the Gallery styleable as the cell background, or 0 if it
			// is unset; recycle hands the TypedArray back.
			TypedArray mArray = obtainStyledAttributes(R.styleable.Gallery);
			mGalleryItemBackground = mArray.getResourceId(0, 0);
            mArray.recycle();
		}

		@Override
		public int getCount() {
			return imageList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new view is built on every call and convertView is not reused. bmList holds the
			// latest decoded bitmap of each position, null included.
			ImageView imageView = new ImageView(ctx);

			Bitmap bm = null;
			if(position<max){
				
					try{
						bm = BitmapFactory.decodeFile(imageList.get(position));
						if(bm!=null)
							imageView.setImageBitmap(bm);
						else
							imageView.setImageResource(R.drawable.albumart_mp_unknown);
					}catch(Exception e){
						e.printStackTrace();
					} catch(OutOfMemoryError e){
						// After an out-of-memory failure, bm stays null and the cell shows neither
						// a bitmap nor the placeholder.
						System.gc();
					}
				    
					while(bmList.size() <= position) bmList.add(null);
					// The loop above pads with nulls so set cannot throw; for example, a first
					// call for position 3 on an empty list adds four entries.
					bmList.set(position, bm);
				
					 imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
					 imageView.setLayoutParams(new AbsListView.LayoutParams(imageWidth, imageWidth));
					 imageView.setBackgroundResource(mGalleryItemBackground);
			}
			return imageView;
			
		}
	}
}
