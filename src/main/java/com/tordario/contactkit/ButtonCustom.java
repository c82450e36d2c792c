/*
 * A Button subclass that adds nothing; each constructor passes its arguments straight to the
 * matching Button constructor, so layouts can inflate it.
 */
package com.tordario.contactkit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class ButtonCustom extends Button
{
	public ButtonCustom(Context context) { super(context); }
	public ButtonCustom(Context context, AttributeSet attrs) { super(context, attrs); }
	public ButtonCustom(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }
}
