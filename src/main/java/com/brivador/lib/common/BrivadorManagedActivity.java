/*
 * A base activity that styles a support Toolbar from Intent extras and keeps a registry of dialogs
 * keyed by int ID. The overridden setContentView(int) runs the toolbar setup right after the
 * layout is inflated. The layout therefore needs R.id.brivador_toolbar before any theme method
 * that touches mToolbar can work. setThemeColor stores one color value, and the background, up
 * arrow and title color are all derived from it. Dialogs are either built lazily through
 * onCreateDialog in showManagedDialog or registered with setCreatedDialog; they are held in a
 * SparseArray and dismissed in onDestroy.
 */
package com.brivador.lib.common;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.MenuItem;

import com.brivador.lib.R;

/**
 * ActionBar使用時にUIを当てるために、特定のActivityのベースとして利用されます。
 * <p>
 * 当クラスはマルチスレッドでの動作を保障していません。 (頭からお尻までmain threadでの処理を前提としています)<br>
 * View等と同じthread内で利用するようにしてください。
 */
public class BrivadorManagedActivity extends AppCompatActivity {

	/**
	 * TitleBerの背景色
	 *
	 */
	public static final  int THEME_WHITE = 0x00;
	/**
	 * Any theme value other than THEME_WHITE or THEME_BLACK makes getBackgroundColor and
	 * getTitleTextColor throw RuntimeException.
	 */
	public static final  int THEME_BLACK = 0x01;

	/**
	 * Null until the first showManagedDialog or setCreatedDialog call, and set back to null in
	 * onDestroy. While it is null, dismissManagedDialog throws.
	 */
	private SparseArray<ManagedDialog> mManagedDialogs;
	/**
	 * toolbarInitialize overwrites this default from EXTRA_KEY_SHOW_HOMEASUP, and setUIWidgetTheme
	 * reads it to show or hide the up arrow.
	 */
	protected boolean isShowHomeAsUp = true;

	/**
	 * テーマカラー(THEME_WHITE または THEME_BLACK)
	 */
	private int mThemeColor;
	private Toolbar mToolbar;



	/**
	 * A registry record. showManagedDialog sets its status to STATUS_SHOWING, and setCreatedDialog
	 * and dismissManagedDialog set it to STATUS_HIDDEN.
	 */
	protected static class ManagedDialog {
		public static final int STATUS_HIDDEN = 1;
		public static final int STATUS_SHOWING = 0;
		private Dialog mDialog;
		private Bundle mArgs;
		private int mId;
		private int mStatus;
		public Bundle getArgs() {
			return mArgs;
		}
		public Dialog getDialog() {
			return mDialog;
		}
		public int getId() {
			return mId;
		}
		public int getStatus() {
			return mStatus;
		}
		public void setArgs(Bundle args) {
			mArgs = args;
		}
		public void setDialog(Dialog dialog) {
			mDialog = dialog;
		}
		public void setId(int id) {
			this.mId = id;
		}
		public void setStatus(int status) {
			this.mStatus = status;
		}
	}




	/**
	 * テーマカラーに応じたツールバーの背景色を返します。
	 *
	 * @return 背景色
	 */
	private int  getBackgroundColor () {
		int backgroundColor;
		if(this.mThemeColor == THEME_WHITE) {
			backgroundColor = getResources().getColor(R.color.actionbar_bg_white);
		} else if (this.mThemeColor == THEME_BLACK) {
			backgroundColor = getResources().getColor(R.color.actionbar_bg_black);
		} else {
			throw new RuntimeException();
		}
		return backgroundColor;
	}

	/**
	 * 管理されていないダイアログIDに対する例外を生成します。
	 *
	 * @param id ダイアログID
	 * @return 例外
	 */
	private IllegalArgumentException missingDialog(int id) {
		return new IllegalArgumentException("no dialog with id " + id +
				" was ever shown via ManagedActivity#xxxxManagedDialog");
	}

	/**
	 * ツールバーを初期化し、Intentのextraからテーマを設定します。
	 */
	private void toolbarInitialize () {
		// Any exception, such as a layout without R.id.brivador_toolbar, is printed and then
		// swallowed. The activity keeps running with the theme left unset, and later calls that
		// use mToolbar can then throw.
		try{
			this.mToolbar = (Toolbar) findViewById(R.id.brivador_toolbar);
			setSupportActionBar(mToolbar);
			isShowHomeAsUp = getIntent().getBooleanExtra(BrivadorDefine.EXTRA_KEY_SHOW_HOMEASUP, true);
			// Defaults to THEME_BLACK when the extra is absent. setThemeColor then applies the
			// whole toolbar theme at once.
			setThemeColor(getIntent().getIntExtra(BrivadorDefine.EXTRA_KEY_LOGIN_THEME_COLOR, BrivadorManagedActivity.THEME_BLACK));
		}catch (Exception e) {
			e.printStackTrace();
		}

	}



	/**
	 * Unlike removeManagedDialog, this keeps the entry, so a later showManagedDialog reuses the
	 * same Dialog object.
	 */
	public final void dismissManagedDialog(int id) {
		if(mManagedDialogs == null) {
			throw missingDialog(id);
		}

		ManagedDialog managedDialog = mManagedDialogs.get(id);
		if(managedDialog == null) {
			throw missingDialog(id);
		}

		managedDialog.setStatus(ManagedDialog.STATUS_HIDDEN);
		managedDialog.getDialog().dismiss();


	}

	protected SparseArray<ManagedDialog> getManagedDialogs() {
		return this.mManagedDialogs;
	}

	protected int getTitleTextColor () {
		int titleTextColor;
		if(this.mThemeColor == THEME_BLACK) {
			// Each color is chosen to contrast with that theme's toolbar background.
			titleTextColor = Color.WHITE;
		} else if (this.mThemeColor == THEME_WHITE) {
			titleTextColor = Color.BLACK;
		} else {
			throw new RuntimeException();
		}
		return titleTextColor;
	}

	protected void hideHomeAsUp() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// Let go of the dialogs
		if(mManagedDialogs != null) {
			final int numDialogs = mManagedDialogs.size();
			for (int i=0; i < numDialogs; i++) {
				final ManagedDialog managedDialog = mManagedDialogs.valueAt(i);
				// Only dialogs still on screen are dismissed. The registry is then dropped, so a
				// later show call starts a fresh one.
				if (managedDialog.getDialog().isShowing()) {
					managedDialog.getDialog().dismiss();
				}
			}
			mManagedDialogs = null;
		}

		super.onDestroy();
	}

	/**
	 * ActionBerの戻るを表すボタンが押下された際の挙動を指定します。
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The toolbar up button finishes with RESULT_CANCELED and sets EXTRA_KEY_ERROR_MSG to
			// CANCELD_LOGIN, so the caller sees a cancelled login. Every item returns true, which
			// marks it as handled.
			case android.R.id.home:
				Intent data = new Intent();
				data.putExtra(BrivadorDefine.EXTRA_KEY_ERROR_MSG, BrivadorDefine.CANCELD_LOGIN);
				setResult(RESULT_CANCELED, data);
				finish();
				break;
		}
		return true;
	}

	/**
	 * 管理中のダイアログを閉じて管理対象から外します。
	 *
	 * @param id ダイアログID
	 */
	public final void removeManagedDialog(int id) {
		// Does nothing for an unknown ID, where dismissManagedDialog would throw instead.
		if (mManagedDialogs != null) {
			ManagedDialog md = mManagedDialogs.get(id);
			if (md != null) {
				md.getDialog().dismiss();
				mManagedDialogs.remove(id);
			}
		}
	}

	protected void setActionBarBackgroundTheme () {
		mToolbar.setBackgroundColor(getBackgroundColor());

	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Runs after the layout is in place so findViewById can find the toolbar. Only this int
		// overload is overridden.
		toolbarInitialize();

	}

	protected final void setCreatedDialog(int id, Dialog dialog) {
		setCreatedDialog(id, dialog, null);
	}

	/**
	 * Replaces any entry with the same ID without dismissing its old Dialog and records the new
	 * one as hidden. A later showManagedDialog shows this Dialog instead of calling
	 * onCreateDialog.
	 */
	protected final void setCreatedDialog(int id, Dialog dialog, Bundle args) {
		if(this.mManagedDialogs == null) {
			this.mManagedDialogs = new SparseArray<ManagedDialog>();
		}

		ManagedDialog newDialog = new ManagedDialog();

		newDialog.setId(id);
		newDialog.setDialog(dialog);
		newDialog.setArgs(args);
		newDialog.setStatus(ManagedDialog.STATUS_HIDDEN);
		this.mManagedDialogs.put(id, newDialog);

	}

	/**
	 * Themeのカラーを指定します。
	 * @param themeColor THEME_WHITE または THEME_BLACK
	 */
	protected void setThemeColor(int themeColor) {

		this.mThemeColor = themeColor;
		setUIWidgetTheme();
	}

	protected void setTitleTheme() {
		mToolbar.setTitleTextColor(getTitleTextColor());
		mToolbar.setTitle(getResources().getString(R.string.title_login));
		setSupportActionBar(mToolbar);

	}

	/**
	 * The background, up arrow and title color are all read from mThemeColor, which setThemeColor
	 * stores before calling this. invalidateOptionsMenu then has the menu rebuilt.
	 */
	protected void setUIWidgetTheme() {
		setActionBarBackgroundTheme();
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		//If showHomeAsUp is false, then there is no need to set decorate Widget
		if (isShowHomeAsUp) {
			//This part is used for decorates elements which is exists under Actionber.
			showHomeAsUp();
		}else {
			hideHomeAsUp();
		}
		setTitleTheme();
		ActivityCompat.invalidateOptionsMenu(this);


	}

	protected void showHomeAsUp() {
		int titleTextColor = getTitleTextColor();
		// Tinted with the title text color so the arrow matches the title, for example white on
		// THEME_BLACK.
		Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
		upArrow.setColorFilter(titleTextColor, PorterDuff.Mode.SRC_ATOP);
		getSupportActionBar().setHomeAsUpIndicator(upArrow);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

	}

	public final boolean showManagedDialog(int id) {
		return showManagedDialog(id, null);
	}

	/**
	 * Reuses a registered Dialog if there is one. Otherwise it asks onCreateDialog, and if that
	 * returns null it returns false without registering anything.
	 */
	public final boolean showManagedDialog(int id, Bundle args) {
		if(mManagedDialogs == null) {
			this.mManagedDialogs = new SparseArray<ManagedDialog>();
		}

		ManagedDialog md = mManagedDialogs.get(id);
		if(md == null) {
			md = new ManagedDialog();
			md.setDialog(onCreateDialog(id, args));
			if (md.getDialog() == null) {
				return false;
			}
			mManagedDialogs.put(id, md);
		}

		md.setId(id);
		md.setArgs(args);
		md.setStatus(ManagedDialog.STATUS_SHOWING);

		// Runs on every show, including a reused Dialog, so it can refresh the content from args.
		onPrepareDialog(id, md.getDialog(), args);

		md.getDialog().show();
		return true;
	}



}
