/*
 * Plain holder for one menu row: its index in the source arrays, its display text and its icon
 * resource ID, all public and mutable.
 */
package com.brivador.game.core.ui.adapter;

/**
 * メニュー一覧の1行
 */
public class BrivadorMenuItem {

	/** 配列内の順番 */
	public int sequenceNum;

	/** 表示名 */
	public String title;

	/** アイコンのリソースID */
	public int iconResId;

	public BrivadorMenuItem(int sequenceNum, String title, int iconResId) {
		this.sequenceNum = sequenceNum;
		this.title = title;
		this.iconResId = iconResId;
	}
}
