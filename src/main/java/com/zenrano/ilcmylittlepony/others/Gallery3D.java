/*
 * Draws a Gallery whose children are each scaled by a factor that the G3ImageAdapter gives for the
 * child's focus and its distance from the selected item. Every constructor turns on static
 * transformations, so the framework asks getChildStaticTransformation for a matrix per child when
 * it draws.
 */
package com.zenrano.ilcmylittlepony.others;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

import com.zenrano.ilcmylittlepony.adapter.G3ImageAdapter;

/**
 * Coverflow of the templates: each child is scaled about its centre by
 * G3ImageAdapter.getScale for its distance from the selected item.
 */
public class Gallery3D extends Gallery
{
	public Gallery3D(Context context)
	{
		super(context);
		setStaticTransformationsEnabled(true);
	}

	public Gallery3D(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setStaticTransformationsEnabled(true);
	}

	public Gallery3D(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		setStaticTransformationsEnabled(true);
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t)
	{
		// Clears what the previous child left in the reused Transformation, so only this child's
		// scale applies.
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		// The selected child has offset 0. One two places to its left has -2.
		int offset = getPositionForView(child) - getSelectedItemPosition();
		float scale = ((G3ImageAdapter) getAdapter()).getScale(child.hasFocus(), offset);
		// The pivot is the child's centre, so it shrinks or grows in place rather than toward its
		// top-left corner.
		t.getMatrix().setScale(scale, scale, child.getWidth() / 2f, child.getHeight() / 2f);
		return true;
	}
}
