/*
 * Builds a five-button on-screen pad that is added to and removed from the activity's FrameLayout.
 * AndroidGame's onTouchEvent hit-tests the buttons list and sets each button's pressed state. show
 * lays the buttons out from the bottom corners with sizes derived from the screen height, and hide
 * removes them. The enabled flag makes repeated show or hide calls harmless and tells the activity
 * whether to hit-test. A button's refreshLayout grows or shrinks it and reports the change through
 * w.m with the button's character code.
 */
package com.lorrovik.efferso;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.google.android.gms.w;
import com.thomasegame.BraveFight.R;

import java.util.ArrayList;
import java.util.List;

public final class TouchPad {
	/**
	 * Read by the activity to decide whether touches are tested against the buttons.
	 */
	public boolean enabled = false;
	private FrameLayout layout;
	/**
	 * Filled in show and emptied in hide in the order left, up, right, action one, action two. The
	 * activity scans it in that order, so the first matching button wins.
	 */
	public List<PadButton> buttons = new ArrayList<TouchPad.PadButton>();
	private int screenHeight;

	// Buttons
	private PadButton leftButton;
	private PadButton upButton;
	private PadButton rightButton;
	private PadButton actionButtonOne;
	private PadButton actionButtonTwo;

	public final class PadButton extends FrameLayout {
		private boolean pressed = false;
		public float touchX;
		public float touchY;
		public int keyCode = -1;
		public int iconRes = -1;
		/**
		 * -1 means no pointer holds this button.
		 */
		public int pointerIndex = -1;

		public PadButton(Context context, int key, int icon) {
			super(context);
			keyCode = key;
			iconRes = icon;
			setBackgroundResource(iconRes);
		}

		public final void setPressedState(boolean isPressed) {
			this.pressed = isPressed;
		}

		/**
		 * The change depends on the pressed flag at call time, so the activity sets it just before
		 * calling. When pressed, the button grows 4 px and sends code 4 with 16 then 18, then
		 * clears the flag. Otherwise it shrinks 4 px and sends 17.
		 */
		public final void refreshLayout() {
			if (pressed) {
				LayoutParams params = (LayoutParams) getLayoutParams();
				params.width += 4;
				params.height += 4;
				setLayoutParams(params);
				w.m(4, keyCode, 16);
				w.m(4, keyCode, 18);
				pressed = false;

			} else {
				LayoutParams params = (LayoutParams) getLayoutParams();
				params.width -= 4;
				params.height -= 4;
				setLayoutParams(params);
				w.m(4, this.keyCode, 17);
			}

		}
	}

	public TouchPad(Context context, FrameLayout frameLayout) {
		layout = frameLayout;
		// Character codes sent to the game on press and release
		leftButton = new PadButton(context, 'A',
				R.drawable.icon_l);
		upButton = new PadButton(context, 'K', R.drawable.icon_u);
		rightButton = new PadButton(context, 'D',
				R.drawable.icon_r);
		actionButtonOne = new PadButton(context, 'L',
				R.drawable.icon_s1);
		actionButtonTwo = new PadButton(context, 'J',
				R.drawable.icon_s2);
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		// Captured once, so the pad keeps the sizes of the orientation in effect at construction.
		screenHeight = metrics.heightPixels;
	}

	public final void show() {
		if (!enabled) {
			buttons.clear();
			// Sizes scale with screen height. At 1080 px, each square is 216 px and the gap is 33
			// px, so the up button sits 10 + 249 = 259 px above the bottom and the right button
			// 259 px from the left edge.
			int squareSide = screenHeight / 5;
			int offset = screenHeight / 32;
			layout.addView(leftButton,
					createBottomLeftParams(squareSide, squareSide, 10, 10));
			buttons.add(leftButton);

			layout.addView(upButton, createBottomLeftParams(squareSide,
					squareSide, 10, 10 + (1 * (offset + squareSide))));
			buttons.add(upButton);

			layout.addView(rightButton, createBottomLeftParams(squareSide,
					squareSide, 10 + (1 * (offset + squareSide)), 10));
			buttons.add(rightButton);

			layout.addView(actionButtonOne, createBottomRightParams(squareSide,
					squareSide, 10 + 1 * (offset + squareSide)));
			buttons.add(actionButtonOne);

			// The second action button is 15 px larger and sits closest to the bottom-right
			// corner.
			layout.addView(actionButtonTwo,
					createBottomRightParams(squareSide + 15, squareSide + 15,
							10));
			buttons.add(actionButtonTwo);
			enabled = true;
		}
	}

	/**
	 * Clearing enabled first makes the activity stop hit-testing before the views are removed.
	 */
	public final void hide() {
		if (enabled) {
			enabled = false;
			for (int i = 0; i < buttons.size(); i++) {
				PadButton button = buttons.get(i);
				layout.removeView(button);
			}
			buttons.clear();
		}
	}

	/**
	 * With bottom-left gravity, the margins measure from the left and bottom edges of the layout.
	 */
	private static FrameLayout.LayoutParams createBottomLeftParams(int width, int height,
			int leftMargin, int bottomMargin) {
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
		layoutParams.leftMargin = leftMargin;
		layoutParams.bottomMargin = bottomMargin;
		layoutParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
		return layoutParams;
	}

	private static FrameLayout.LayoutParams createBottomRightParams(int width, int height,
			int bottomMargin) {
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
		// The right margin is fixed at 10 px, so both action buttons share one column.
		layoutParams.rightMargin = 10;
		layoutParams.bottomMargin = bottomMargin;
		layoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
		return layoutParams;
	}
	
}
