package com.evrelio.cadlearning.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a filled circle of diameter width at the top-left of the view. Only the three-argument
 * constructor sets the colour and width; the other constructors draw nothing.
 */
public class CircleBackground extends View
{
	private Paint p = new Paint();
	private int color;
	private float r;
	public CircleBackground(Context context, int c, float width)
	{
		super(context);
		p = new Paint();
		p.setColor(c);
		// The centre and radius are both width/2, so width 40 gives a circle centred at (20, 20)
		// with radius 20.
		r = width/2;
		color = c;
	}

	public CircleBackground(Context context)
	{
		super(context);
	}
	

	public CircleBackground(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public CircleBackground(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		canvas.drawCircle(r, r, r, p);
	}

}
