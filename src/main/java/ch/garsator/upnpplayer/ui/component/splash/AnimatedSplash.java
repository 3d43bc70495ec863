/*
 * Loads each image under the splash assets folder as a frame of a looping frame animation, 50 ms
 * per frame, and records the first frame's size for layout. start() runs the animation and, on the
 * calling thread's Looper, schedules the subclass's onAnimationFinish once the frames have run
 * twice. Frames are drawn by the private BitmapDrawable at their native size.
 */
package ch.garsator.upnpplayer.ui.component.splash;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import java.io.InputStream;

public abstract class AnimatedSplash extends AnimationDrawable {
	private static int DURATION = 50;
	private static String BASE_PATH = "splash";
	private static int REPEAT = 2; //number of animation runs before onAnimationFinish is called
	
	private Handler handler;
	private int width = 0;
	private int height = 0;
	
	public AnimatedSplash(Context context) {	
		String files[];
        try {
    		// Access the app's assets
    		AssetManager assetManager = context.getAssets();
            boolean firstImage = true;
			// Frames are added in the order assetManager.list returns the names; any exception
			// while listing, opening or decoding ends the loop and keeps only the frames added so
			// far.
			files = assetManager.list(BASE_PATH);
            for (String filename : files) {
				InputStream input = assetManager.open(BASE_PATH + "/" + filename);
				BitmapFactory.Options options = new BitmapFactory.Options();
				// 16K buffer for image decoding
				options.inTempStorage = new byte[16 * 1024];
				options.inSampleSize = 1;
				Bitmap bmp = BitmapFactory.decodeStream(input,null,options);
				// Only the first decoded image sets width and height; both stay 0 if no frame was
				// decoded.
				if (firstImage) {
					height = bmp.getHeight();
					width = bmp.getWidth();
					firstImage = false;
				}
				addFrame(new BitmapDrawable(bmp), DURATION);	
	            input.close();
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }
		
        // Looping is needed because the finish callback is timed to REPEAT full runs rather than
        // being triggered by the animation ending.
        setOneShot(false);
	}
	
	public int getHeight() {
		return this.height;
	}
	
	public int getWidth() {
		return this.width;
	}
    
 /**
  * Sums the per-frame durations and multiplies by REPEAT; e.g. 10 frames of 50 ms give 500 ms, so
  * 1000 ms. With no frames it returns 0 and the callback is posted without delay.
  */
 public int getSplashDuration()
 	{
	  int duration_ms = 0;
  	  for ( int f = 0; f < getNumberOfFrames(); f++ ) 
  	  {
        duration_ms += getDuration( f );
      }
      return REPEAT*duration_ms;
 	}
    @Override
    public void start()
    {
    	super.start();
    	// new Handler() binds to the Looper of the thread calling start, so that thread must have
    	// one; onAnimationFinish runs there once, while the animation itself keeps looping.
    	handler = new Handler();
    	handler.postDelayed(new Runnable() {
			public void run() {
				onAnimationFinish();
			}
		}
    	, getSplashDuration());
	}

	public abstract void onAnimationFinish();
	
    /**
     * Draws its bitmap unscaled at (0,0) whatever its bounds; alpha and color filters are ignored,
     * and the bitmap size is reported as both intrinsic and minimum size.
     */
    private class BitmapDrawable extends Drawable {
        private Bitmap mBitmap;
        BitmapDrawable(Bitmap bitmap) {
            mBitmap = bitmap;
        }

        public void draw(Canvas canvas) {
            canvas.drawBitmap(mBitmap, 0, 0, null);
        }

        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }

        public void setAlpha(int alpha) {
            // unsupported
        }

        public void setColorFilter(ColorFilter cf) {
            // unsupported
        }

    	@Override
        public int getIntrinsicWidth ()
        {
            return mBitmap.getWidth();		
        }

        @Override
        public int getIntrinsicHeight ()
        {
            return mBitmap.getHeight();		
        }

        @Override
        public int getMinimumWidth ()
        {
            return mBitmap.getWidth();		
        }

        @Override
        public int getMinimumHeight ()
        {
            return mBitmap.getHeight();		
        }
    }
}
