// Stand-in for com.readystatesoftware.viewbadger.BadgeView of the Android-ViewBadger library (not served by any registry).
// A count shown over the corner of a target view; a() shows it and b() hides it.
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BadgeView extends TextView {

	/**
	 * Puts the target into a new FrameLayout at its place in its parent (so the target must
	 * already have one) and the badge above it, hidden until a() is called.
	 */
	public BadgeView(Context context, View target) {
		super(context);
		setTextColor(Color.WHITE);
		setTypeface(Typeface.DEFAULT_BOLD);
		setGravity(Gravity.CENTER);
		int padding = dp(5);
		setPadding(padding, 0, padding, 0);
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.RED);
		background.setCornerRadius(dp(8));
		setBackgroundDrawable(background);
		setVisibility(View.GONE);

		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams params = target.getLayoutParams();
		parent.removeView(target);
		FrameLayout frame = new FrameLayout(context);
		frame.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
		badgeParams.setMargins(dp(5), dp(5), dp(5), dp(5));
		frame.addView(this, badgeParams);
		parent.addView(frame, index, params);
	}

	/** 1 top left, 2 top right (the default), 3 bottom left, 4 bottom right. */
	public void setBadgePosition(int position) {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
		switch (position) {
		case 1:
			params.gravity = Gravity.TOP | Gravity.LEFT;
			break;
		case 3:
			params.gravity = Gravity.BOTTOM | Gravity.LEFT;
			break;
		case 4:
			params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
			break;
		// Position 5, which the library uses for the centre, falls to top right here like any
		// other unknown value.
		default:
			params.gravity = Gravity.TOP | Gravity.RIGHT;
			break;
		}
		setLayoutParams(params);
	}

	/** Shows the badge. */
	public void a() {
		setVisibility(View.VISIBLE);
	}

	/** Hides the badge. */
	public void b() {
		setVisibility(View.GONE);
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}
}
