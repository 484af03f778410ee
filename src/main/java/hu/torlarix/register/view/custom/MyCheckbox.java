/*
 * Pairs a text label with a checkbox inflated from one layout and exposes only the label text and
 * the checked state. Both constructors inflate the layout and find the two child views, so the
 * view works the same whether it is created in code or from XML.
 */
package hu.torlarix.register.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.torlarix.register.R;

public class MyCheckbox extends LinearLayout
{
	TextView labelTv;
	CheckBox checkBox;

	public MyCheckbox(Context context)
	{
		super(context);
		inflate(getContext(), R.layout.my_checkbox, this);
		labelTv = findViewById(R.id.my_cb_text_label_tv);
		checkBox = findViewById(R.id.my_cb_checkbox);
	}

	public MyCheckbox(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		inflate(getContext(), R.layout.my_checkbox, this);
		labelTv = findViewById(R.id.my_cb_text_label_tv);
		checkBox = findViewById(R.id.my_cb_checkbox);
	}

	public void setText(String text)
	{
		labelTv.setText(text);
	}

	public boolean isChecked()
	{
		return checkBox.isChecked();
	}
}
