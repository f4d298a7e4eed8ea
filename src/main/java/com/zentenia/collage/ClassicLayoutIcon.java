/*
 * Renders a square preview bitmap of a DipticClassicLayout. It draws a framed rectangle over a
 * nine-patch shadow, fills it with a vertical gradient, adds gradient shadows beside each dividing
 * line, then strokes the lines and the border on top. Layout line points are scaled by the frame
 * size, so they act as fractions of the frame. The gradients and nine-patch are built once in the
 * constructor, and each drawBitmap call reuses them along with the Paint and the two Rect fields,
 * resetting their bounds as it goes.
 */
package com.zentenia.collage;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;

import com.quatalia.videocollage.R;

import java.util.ArrayList;

public class ClassicLayoutIcon
{
	private Paint paint = new Paint();	
	
	private GradientDrawable backgroundGradient;
	
	private GradientDrawable shadowGradientH;
	private GradientDrawable shadowGradientVL;
	private GradientDrawable shadowGradientVR;
	
	private DipticClassicLayout dipticLayout = null;
	
	private Context context;
	
	private Rect gradientBounds = new Rect();
	
	private Rect npdBounds = new Rect();
	private NinePatchDrawable npd = null; 
	
	public ClassicLayoutIcon(Context context, DipticClassicLayout dipticLayout)
	{
		this.context = context;
		this.dipticLayout = dipticLayout; 
		
		npd = (NinePatchDrawable) context.getResources().getDrawable(R.drawable.collage_shadow);
		
		initGraphics();
	}
	
	/**
	 * Bitmap.setHasAlpha needs API 12.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	public Bitmap drawBitmap(int w0, int h0) 
	{		
		// A square source counts as landscape; only a source narrower than it is tall is portrait.
		int orientation = Configuration.ORIENTATION_LANDSCAPE;
	    if (w0 < h0) {
	        
	       	orientation = Configuration.ORIENTATION_PORTRAIT;
	    }
	    
	    
		// Output is a square whose side is the longer source side, with the frame keeping the
		// source aspect ratio and centred in it. Example 200x100: size 200, offsetW 25, offsetH
		// 25+50=75, frame 150x50, leaving 25 left and right and 75 above and below. For 100x200
		// the roles swap.
		int size = (Math.max(w0,h0));
		Bitmap bitmapSave = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		bitmapSave.setHasAlpha(true);
			
		float offsetW = 0;
		float offsetH = 0;
		
		float w=0;
		float h=0;		
		
		if (orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			offsetW = size/8+Math.abs((h0-w0)/2);
			offsetH = size/8;
			
			h = h0-2*offsetH;
			w = w0-2*offsetH;
		}
		else
		{
			offsetW = size/8;
			offsetH = size/8+Math.abs((h0-w0)/2);
			
			
			h = h0-2*offsetW;
			w = w0-2*offsetW;
		}
		
		
		Canvas canvas = new Canvas(bitmapSave);
		
		// Integer division, so 200 gives 5 and any side under 40 gives 0.
		float frameWidth = size/40;		
		
		// The fill is inset one pixel at the top and left of the frame.
		gradientBounds.left = (int)offsetW+1;
		gradientBounds.top = (int)offsetH+1;
		gradientBounds.right = (int)(offsetW+w);
		gradientBounds.bottom = (int)(offsetH+h);
		
		// getPadding writes the nine-patch's padding into npdBounds; the next lines grow the frame
		// outward by that padding so the shadow image surrounds the frame.
		npd.getPadding(npdBounds);
		npdBounds.left = gradientBounds.left - npdBounds.left;
		npdBounds.top = gradientBounds.top - npdBounds.top;
		
		npdBounds.right = gradientBounds.right + npdBounds.right;
		npdBounds.bottom = gradientBounds.bottom + npdBounds.bottom;
		
		npd.setBounds(npdBounds);
		// Drawn first so the background fill and everything after it cover its inner part.
		npd.draw(canvas);
		
		//draw background
		backgroundGradient.setBounds(gradientBounds);
		backgroundGradient.draw(canvas);
		
		//draw shadow
		{
			// Strip 2*frameWidth tall along the top inside edge of the frame.
			gradientBounds.left = (int)offsetW;
			gradientBounds.top = (int)offsetH;
			gradientBounds.right = (int)(offsetW+w);
			gradientBounds.bottom = (int)(offsetH+2*frameWidth);
			
			shadowGradientH.setBounds(gradientBounds);
			shadowGradientH.draw(canvas);
		}
		
		paint.setStyle(Paint.Style.STROKE);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setStrokeWidth(frameWidth);		
		
		if (dipticLayout != null)
		{
			// Two passes, all line shadows first and then all lines, so no shadow is painted over
			// a line drawn earlier.
			ArrayList<ClassicLayoutLine> layoutLines = dipticLayout.getLines();
			int lls = layoutLines.size();
			for (int ind = 0; ind < lls; ind++)
			{
				ClassicLayoutLine line = layoutLines.get(ind);
				
				if (ClassicLayoutLine.DIRC_HORIZONTAL == line.getRule())
				{
					// Example: x 0.5 in the 150-wide frame above gives 0.5*150+25=100. A
					// horizontal line gets one shadow strip below it.
					gradientBounds.left = (int)(line.getFirstPoint().x*w + offsetW);
					gradientBounds.top =  (int)(line.getFirstPoint().y*h + offsetH);
					gradientBounds.right =  (int)(line.getLastPoint().x*w +offsetW);
					gradientBounds.bottom = (int)(line.getLastPoint().y*h + offsetH + 2*frameWidth);
					
					shadowGradientH.setBounds(gradientBounds);
					shadowGradientH.draw(canvas);
				}
				else
				{
					// A vertical line gets a strip 2*frameWidth wide on each side, using the
					// left-facing and right-facing gradients.
					gradientBounds.left = (int)(line.getFirstPoint().x*w + offsetW - 2*frameWidth);
					gradientBounds.top = (int)(line.getFirstPoint().y*h + offsetH);
					gradientBounds.right = (int)(line.getLastPoint().x*w + offsetW);
					gradientBounds.bottom = (int)(line.getLastPoint().y*h + offsetH);
					
					shadowGradientVL.setBounds(gradientBounds);
					shadowGradientVL.draw(canvas);
					
					gradientBounds.left = (int)(line.getFirstPoint().x*w + offsetW);
					gradientBounds.top = (int)(line.getFirstPoint().y*h + offsetH);
					gradientBounds.right = (int)(line.getLastPoint().x*w +offsetW + 2*frameWidth);
					gradientBounds.bottom = (int)(line.getLastPoint().y*h + offsetH);
					
					shadowGradientVR.setBounds(gradientBounds);
					shadowGradientVR.draw(canvas);
				}
			}
			
			for (int ind = 0; ind < lls; ind++)			
			{
				ClassicLayoutLine line = layoutLines.get(ind);					
				
				paint.setColor(context.getResources().getColor(R.color.diptic_frame));
				
				canvas.drawLine(line.getFirstPoint().x*w + offsetW,
						line.getFirstPoint().y*h + offsetH,
					    line.getLastPoint().x*w + offsetW, 	
					    line.getLastPoint().y*h + offsetH, 
					    paint);
			}
		}
		
		paint.setColor(context.getResources().getColor(R.color.diptic_frame));
		// The border uses the same stroke width as the lines, centred on the frame edges.
		canvas.drawRect(offsetW, offsetH, offsetW+w, offsetH+h, paint);
		
		return bitmapSave;
	}	
	
	/**
	 * The three shadow gradients share one colour pair and differ only in direction, so each
	 * starts with the layout_icon_gs colour at the edge that touches the line.
	 */
	private void initGraphics()
	{
		//init gradient for background
		backgroundGradient = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] { 
						context.getResources().getColor(R.color.layout_icon_top),  
						context.getResources().getColor(R.color.layout_icon_bottom)
				});
		backgroundGradient.setShape(GradientDrawable.RECTANGLE);
		
		//init gradient for shadow
		int colors[] = { context.getResources().getColor(R.color.layout_icon_gs),  
				context.getResources().getColor(R.color.layout_icon_ge) };
		
		shadowGradientH = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM,
				colors);
		shadowGradientH.setShape(GradientDrawable.RECTANGLE);		
		
		shadowGradientVR = new GradientDrawable(
				GradientDrawable.Orientation.LEFT_RIGHT,
				colors);
		shadowGradientVR.setShape(GradientDrawable.RECTANGLE);
		
		shadowGradientVL = new GradientDrawable(
				GradientDrawable.Orientation.RIGHT_LEFT,
				colors);
		shadowGradientVL.setShape(GradientDrawable.RECTANGLE);
	}
}
