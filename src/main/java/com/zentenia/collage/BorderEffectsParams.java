/*
 * Mutable holder for collage border and background settings: border width, border colour, inner
 * and outer corner rounding, rounding degree and background colour, with plain getters and
 * setters.
 */
package com.zentenia.collage;

public class BorderEffectsParams
{
	/**
	 * Defaults for the no-argument constructor: width 15, rounding degree 5, no rounding, and
	 * HSL(0, 0, 0) for both colours.
	 */
	private int width = 15;
	private HSL borderColor = new HSL(0, 0, 0);
	private boolean roundedInside = false;
	private boolean roundedOutside = false;
	private int roundingDegree = 5;
	
	private HSL backgroundColor = new HSL(0, 0, 0);
	
	public BorderEffectsParams()
	{
	}
	
	public int getBorderWidth()
	{
		return width;
	}
	
	public void setBorderWidth(int borderWidth)
	{
		this.width = borderWidth;
	}
	
	public HSL getBorderColor()
	{
		return borderColor;
	}
	
	/**
	 * Stores the caller's HSL reference without copying, so later changes to that object show
	 * through here.
	 */
	public void setBorderColor(HSL borderColor)
	{
		this.borderColor = borderColor;
	}	
	
	public boolean isRoundedInside()
	{
		return roundedInside;
	}
	
	public void setRoundedInside(boolean roundedInside)
	{
		this.roundedInside = roundedInside;
	}
	
	public boolean isRoundedOutside()
	{
		return roundedOutside;
	}
	
	public void setRoundedOutside(boolean roundedOutside)
	{
		this.roundedOutside = roundedOutside;
	}

	public int getRoundingDegree()
	{
		return roundingDegree;
	}

	public void setRoundingDegree(int roundingDegree)
	{
		this.roundingDegree = roundingDegree;
	}
	
	public HSL getBackgroundColor()
	{
		return backgroundColor;
	}

	public void setBackgroundColor(HSL backgroundColor)
	{
		this.backgroundColor = backgroundColor;
	}
	
	public BorderEffectsParams(int borderWidth, HSL borderColor, boolean roundedInside,
			boolean roundedOutside, int roundingDegree, HSL backgroundColor) 
	{
		// this() has an empty body; the field initialisers have already run, and each field is
		// then overwritten with the arguments.
		this();
		
		this.width = borderWidth;
		this.borderColor = borderColor;
		this.roundedInside = roundedInside;
		this.roundedOutside = roundedOutside;
		this.roundingDegree = roundingDegree;
		this.backgroundColor = backgroundColor;
	}
	
	@Override
	public String toString()
	{
		// Colours are rendered through HSL's own toString.
		String result = "width: " + width 
				+ ", borderColor: " + borderColor + ", roundedInside: " + roundedInside 
				+ ", roundedOutside: " + roundedOutside + ", roundingDegree: " + roundingDegree
				+ ", backgroundColor: " + backgroundColor;
		
		return result;
	}
}
