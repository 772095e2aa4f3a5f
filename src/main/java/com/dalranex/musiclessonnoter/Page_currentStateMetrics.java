/*
 * Serializable value holder for a page's display state: zoom scale, pivot point, content bounds
 * and scroll offsets, each with a plain getter and setter and no checks.
 */
package com.dalranex.musiclessonnoter;

import java.io.Serializable;

public class Page_currentStateMetrics implements Serializable
{
	/**
	 * Fixed so that instances serialized earlier still deserialize after recompiling, as long as
	 * the fields stay compatible.
	 */
	private static final long serialVersionUID = 1226979883462789840L;
	private float scaleX;
	private float pivotPointX, pivotPointY, boundsLeft, boundsTop, boundsRight, boundsBottom;
	private int scrollOffsetX, scrollOffsetY;

	public void setScaleX( float scaleX)
	{
		this.scaleX = scaleX;
	}

	public float getScaleX()
	{
		return scaleX;
	}

	public void setPivotPointX( float pivotPointX)
	{
		this.pivotPointX = pivotPointX;
	}

	public float getPivotPointX()
	{
		return pivotPointX;
	}

	public void setPivotPointY( float pivotPointY)
	{
		this.pivotPointY = pivotPointY;
	}

	public float getPivotPointY()
	{
		return pivotPointY;
	}

	public void setScrollOffsetX( int scrollOffsetX)
	{
		this.scrollOffsetX = scrollOffsetX;
	}

	/**
	 * Scroll offsets are set and stored as int but returned widened to float.
	 */
	public float getScrollOffsetX()
	{
		return scrollOffsetX;
	}

	public void setScrollOffsetY( int scrollOffsetY)
	{
		this.scrollOffsetY = scrollOffsetY;
	}

	public float getScrollOffsetY()
	{
		return scrollOffsetY;
	}

	public void setBoundsLeft( float boundsLeft)
	{
		this.boundsLeft = boundsLeft;
	}

	public float getBoundsLeft()
	{
		return boundsLeft;
	}

	public void setBoundsTop( float boundsTop)
	{
		this.boundsTop = boundsTop;
	}

	public float getBoundsTop()
	{
		return boundsTop;
	}

	public void setBoundsRight( float boundsRight)
	{
		this.boundsRight = boundsRight;
	}

	public float getBoundsRight()
	{
		return boundsRight;
	}

	public void setBoundsBottom( float boundsBottom)
	{
		this.boundsBottom = boundsBottom;
	}

	public float getBoundsBottom()
	{
		return boundsBottom;
	}
}
