/*
 * Models one dividing line of a classic layout, parsed from a JSON object. It holds an id, an h or
 * v direction, two optional connection ids and an offset, plus two endpoints that callers set
 * later. Lines bound to this one are collected through addBoundLine. savePosition and
 * restorePosition keep a snapshot of the endpoints and copy between it and the live points.
 */
package com.zentenia.collage;

import android.graphics.PointF;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassicLayoutLine 
{
	public static final char DIRC_HORIZONTAL = 'h';
	public static final char DIRC_VERTICAL 	 = 'v';
	
	private static final String TAG_ID = "id";
	private static final String TAG_RULE = "rule";
	private static final String TAG_CONN1 = "conn1";
	private static final String TAG_CONN2 = "conn2";
	private static final String TAG_OFFSET = "offset";
	
	private int id;
	private char rule;
	private int conn1;
	private int conn2;
	private float offset;	
	
	/**
	 * Endpoints start at (-1, -1) until setFirstPos and setLastPos run. The getters return these
	 * live objects, so a caller that modifies them moves the line.
	 */
	private PointF p1 = new PointF(-1, -1);
	private PointF p2 = new PointF(-1, -1);
	
	private PointF saveP1 = new PointF(-1, -1);
	private PointF saveP2 = new PointF(-1, -1);
	private float saveOffset;
	
	private ArrayList<ClassicLayoutLine> boundLines = new ArrayList<ClassicLayoutLine>();
	
	public ClassicLayoutLine(JSONObject lineObject) throws JSONException
	{	
		id = lineObject.getInt(TAG_ID);
		if (id < 0)
			throw new JSONException("Diptic layout error: bad line identifier value" 
					+ id); 
		
		// Only the first character of the trimmed, lower-cased rule counts, so "H" or "vertical"
		// pass. An empty string throws StringIndexOutOfBoundsException rather than JSONException.
		rule = lineObject.getString(TAG_RULE).trim().toLowerCase().charAt(0);
		if ((DIRC_HORIZONTAL != rule) && (DIRC_VERTICAL != rule))
			throw new JSONException("Diptic layout error: bad line " 
									+ id + " direction"); 

		// Missing connections become -1.
		if (lineObject.has(TAG_CONN1))
			conn1 = lineObject.getInt(TAG_CONN1);
		else 
			conn1 = -1;
		
		if (lineObject.has(TAG_CONN2))
			conn2 = lineObject.getInt(TAG_CONN2);
		else 
			conn2 = -1;
	
		// offset is required; getDouble throws JSONException when it is absent.
		offset = (float)lineObject.getDouble(TAG_OFFSET);
	}
	
	public void addBoundLine(ClassicLayoutLine boundLine)
	{
		boundLines.add(boundLine);
	}
	
	public int getId() 
	{
		return id;
	}
	public char getRule() 
	{
		return rule;
	}
	public int getConn1() 
	{
		return conn1;
	}
	public int getConn2() 
	{
		return conn2;
	}
	public float getOffset() 
	{
		return offset;
	}
	public PointF getFirstPoint()
	{
	    return p1;
	}
	public PointF getLastPoint()
	{
	    return p2;
	}
	
	public PointF getFirstPointSave()
	{
	    return saveP1;
	}
	public PointF getLastPointSave()
	{
	    return saveP2;
	}
	
	/**
	 * Returns the live list, not a copy.
	 */
	public ArrayList<ClassicLayoutLine> getBoundLines()
	{
		return boundLines;
	}	
	
	public void setFirstPos(float x, float y)
	{
		p1.x = x;
		p1.y = y;
	}
	
	public void setLastPos(float x, float y)
	{
		p2.x = x;
		p2.y = y;
	}
	
	/**
	 * Copies values into the snapshot points, so later moves of p1 and p2 leave the snapshot
	 * unchanged.
	 */
	public void savePosition()
	{
		saveOffset = offset;
		saveP1.set(p1);
		saveP2.set(p2);
	}
	
	public void restorePosition()
	{
		saveOffset = offset;
		p1.set(saveP1);
		p2.set(saveP2);
	}
}
