/*
 * Draws a gray one-pixel dashed horizontal line along the view's top edge. Every constructor runs
 * init, which sets up the stroke paint and the dash effect; the path is built on the first draw
 * from the width at that time.
 */
package ch.garsator.upnpplayer.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;

public class UPnPDashedSeparator extends View {
	private int color = Color.rgb(102, 102, 102);
	
	private int shadowColor = Color.rgb(193, 193, 193);
    
    private Paint paint;
    
    private Path path;
    
    private int stroke = 1;
    
    private PathEffect effect;
    
	public UPnPDashedSeparator(Context context) {
		super(context);
		init();
	}

	public UPnPDashedSeparator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public UPnPDashedSeparator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init()
	{
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		
		// Dashes are 4 px drawn and 4 px gap, started at phase 4 into the pattern.
		effect = new DashPathEffect(new float[]{4, 4}, 4);
	}
	
	private Path calculatePath()
	{
		Path path = new Path();
		path.moveTo(0, 0);
		path.lineTo(getWidth(), 0);
		
		return path;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// The path is cached, so a width change after the first draw does not rebuild it.
		if(path==null)
		{
			path = calculatePath();
			
			invalidate();
		}
		
		
		paint.setPathEffect(effect);
		paint.setColor(color);
		
		canvas.drawPath(path, paint);
		
		paint.setShadowLayer(0.1f, 0,1, shadowColor);
	}
}
