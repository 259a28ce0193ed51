/*
 * Drawer menu container placed in the game's layout, which reports the side it sits on as LEFT or
 * RIGHT, read from its layout params.
 */
package com.brivador.game.api.ui.parts;

import android.content.Context;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * ゲームのレイアウトに置くドロワーメニューのビューです。
 * 配置位置 (layout_gravity) は {@link com.brivador.game.api.base.BrivadorSdk#initalizeBrivadorDrawerMenu} が参照します。
 */
public class BrivadorNavigationView extends FrameLayout {

	public BrivadorNavigationView(Context context) {
		super(context);
	}

	public BrivadorNavigationView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 親レイアウトでの配置位置を返します。
	 *
	 * start / end はレイアウト方向で左右に解決し、上下の指定は無視します。
	 *
	 * @return layout_gravity ({@link Gravity#LEFT} = 3, {@link Gravity#RIGHT} = 5)。指定がなければ {@link Gravity#LEFT}
	 */
	public int getLayoutGravity() {
		ViewGroup.LayoutParams params = getLayoutParams();
		// Params of another type, or none yet, keep this LEFT default.
		int gravity = Gravity.LEFT;
		if (params instanceof DrawerLayout.LayoutParams) {
			gravity = ((DrawerLayout.LayoutParams) params).gravity;
		} else if (params instanceof FrameLayout.LayoutParams) {
			gravity = ((FrameLayout.LayoutParams) params).gravity;
		}
		// start and end are resolved by layout direction before the vertical bits are masked off:
		// "start" in a right-to-left layout gives RIGHT, "right|bottom" gives RIGHT, and
		// center_horizontal falls back to LEFT.
		int horizontal = GravityCompat.getAbsoluteGravity(gravity, ViewCompat.getLayoutDirection(this))
				& Gravity.HORIZONTAL_GRAVITY_MASK;
		return horizontal == Gravity.RIGHT ? Gravity.RIGHT : Gravity.LEFT;
	}
}
