/*
 * Text view that sets a typeface loaded from a font file in the app's assets; every constructor
 * does this, so each instance loads the font itself when created.
 */
package ch.garsator.upnpplayer.ui.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class UPnPTitleTextView extends TextView {

	
	public UPnPTitleTextView(Context context) {
		super(context);
		
		initFont();
	}
	

	public UPnPTitleTextView(Context context, AttributeSet attrs) {		
		 super(context, attrs);
		 
		 initFont();
	}
	
	public UPnPTitleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        initFont();
    }
	
	private void initFont() {
		Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/NeuzeitS-Book.otf");
		setTypeface(tf);
    }
}
