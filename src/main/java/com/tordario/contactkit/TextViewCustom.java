/*
 * A TextView subclass that adds no behaviour; each of its three constructors only passes its
 * arguments to the matching TextView constructor.
 */
package com.tordario.contactkit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewCustom extends TextView
{
	public TextViewCustom(Context context) { super(context); }
	/**
	 * Android calls this two-argument form when it builds the view from layout XML.
	 */
	public TextViewCustom(Context context, AttributeSet attrs) { super(context, attrs); }
	public TextViewCustom(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }
}
