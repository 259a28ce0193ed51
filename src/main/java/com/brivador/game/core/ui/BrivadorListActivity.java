/*
 * Base screen for menu lists. A subclass supplies a toolbar title, a string array and a parallel
 * icon array, and onCreate turns them into one row object per title, shown through an inline
 * ArrayAdapter. The class registers itself as the list's click listener but leaves onItemClick to
 * subclasses, so each subclass decides what a row click does.
 */
package com.brivador.game.core.ui;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivador.game.R;
import com.brivador.game.core.ui.adapter.BrivadorMenuItem;
import com.brivador.lib.common.BrivadorManagedActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * メニュー一覧画面のベース。
 * <p>
 * 文字列配列とアイコン配列から行を作り、行の選択を {@link #onItemClick} へ渡します。
 */
public abstract class BrivadorListActivity extends BrivadorManagedActivity implements AdapterView.OnItemClickListener {

	/**
	 * ツールバーのタイトル
	 */
	protected abstract String getTitleText();

	/**
	 * 行の表示名の string-array
	 */
	protected abstract int getListArrayId();

	/**
	 * 行のアイコンの array (drawable)
	 */
	protected abstract int getListIconArrayId();

	/** {@inheritDoc} */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brivador_list);
		getSupportActionBar().setTitle(getTitleText());

		String[] titles = getResources().getStringArray(getListArrayId());
		TypedArray icons = getResources().obtainTypedArray(getListIconArrayId());
		List<BrivadorMenuItem> items = new ArrayList<BrivadorMenuItem>();
		// The title array sets the row count. Each row's number is its index in that array, and
		// its icon is read from the same index of the icon array; an entry there that is not a
		// resource gives the default 0.
		for (int i = 0; i < titles.length; i++) {
			items.add(new BrivadorMenuItem(i, titles[i], icons.getResourceId(i, 0)));
		}
		// Every icon ID is copied into the items before recycle, since a TypedArray must not be
		// used after it is recycled.
		icons.recycle();

		ListView listView = (ListView) findViewById(R.id.brivador_list);
		listView.setAdapter(new ArrayAdapter<BrivadorMenuItem>(this, R.layout.brivador_list_row, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses the recycled row view when the ListView offers one and inflates the row
				// layout otherwise, without attaching it to the parent.
				View row = (convertView != null) ? convertView
						: LayoutInflater.from(getContext()).inflate(R.layout.brivador_list_row, parent, false);
				BrivadorMenuItem item = getItem(position);
				((ImageView) row.findViewById(R.id.brivador_list_row_icon)).setImageResource(item.iconResId);
				((TextView) row.findViewById(R.id.brivador_list_row_text)).setText(item.title);
				return row;
			}
		});
		// Clicks reach this activity's onItemClick. The clicked position matches each item's
		// sequenceNum because rows stay in array order.
		listView.setOnItemClickListener(this);
	}
}
