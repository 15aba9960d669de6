/*
 * A horizontal LinearLayout built in code. The constructor adds a centered title; addBackButton
 * inserts an image at index 0 so it sits left of the title, and addRightTextButton appends a view
 * after it. Each call adds another view, so calling a method twice gives two buttons.
 */
package io.xlink.ldssmarthome.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.xlink.ldssmarthome.R;

/**
 * A title row: optional back button on the left, the title, optional text button on the right.
 */
public class MyTitleBar extends LinearLayout {
	private TextView titleView;

	public MyTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		titleView = new TextView(context);
		titleView.setGravity(Gravity.CENTER);
		// A width of 0 with weight 1 makes the title take all the width the buttons leave, which
		// keeps it centered between them.
		addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void addBackButton(View.OnClickListener listener) {
		ImageView back = new ImageView(getContext());
		back.setImageResource(R.drawable.back);
		back.setOnClickListener(listener);
		addView(back, 0);
	}

	public void addRightTextButton(String text, View.OnClickListener listener) {
		TextView right = new TextView(getContext());
		right.setText(text);
		right.setOnClickListener(listener);
		addView(right);
	}
}
