/*
 * Tests BrivadorManagedActivity through ScreenActivity, a subclass with the toolbar layout that
 * can create only dialog 1. Showing a managed dialog creates it through onCreateDialog on first
 * use and reuses it afterwards. dismissManagedDialog hides it, an unknown id cannot be shown or
 * dismissed, and destroying the activity dismisses it. The second test checks that the toolbar
 * colour follows the intent's theme extra, with black and the login title when the extra is
 * absent.
 */
package com.brivador.lib.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.brivador.lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BrivadorManagedActivityTest {

    /** A screen on BrivadorManagedActivity with the toolbar layout and one dialog (id 1). */
    public static class ScreenActivity extends BrivadorManagedActivity {
        /**
         * Counts onCreateDialog calls, which shows whether a second show reuses the cached dialog.
         */
        int createdDialogs;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate so the toolbar layout resolves its styled
            // attributes.
            setTheme(R.style.BrivadorTheme);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_logo);
        }

        @Override
        protected Dialog onCreateDialog(int id, Bundle args) {
            createdDialogs++;
            // Any id other than 1 yields null, which showManagedDialog reports as false.
            return id == 1 ? new Dialog(this) : null;
        }
    }

    private static ActivityController<ScreenActivity> start(Intent intent) {
        return Robolectric.buildActivity(ScreenActivity.class, intent).setup();
    }

    @Test
    public void managedDialogIsCreatedOnceShownDismissedAndLetGoOnDestroy() {
        ActivityController<ScreenActivity> controller = start(new Intent());
        ScreenActivity activity = controller.get();

        assertTrue(activity.showManagedDialog(1));
        // getManagedDialogs maps each id to a holder of the created dialog. The reference is kept
        // to check its showing state later.
        Dialog dialog = activity.getManagedDialogs().get(1).getDialog();
        activity.dismissManagedDialog(1);
        assertFalse(dialog.isShowing());
        assertTrue(activity.showManagedDialog(1));
        // Still 1 after the second show, so the dismissed dialog was reused rather than created
        // again.
        assertEquals(1, activity.createdDialogs);
        assertTrue(dialog.isShowing());

        assertFalse(activity.showManagedDialog(2));
        // Dismissing an id that was never created throws IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> activity.dismissManagedDialog(2));

        // Destroying the activity dismisses its managed dialogs.
        controller.destroy();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void toolbarTakesTheThemeColourOfTheIntent() {
        Toolbar white = (Toolbar) start(new Intent().putExtra(BrivadorDefine.EXTRA_KEY_LOGIN_THEME_COLOR,
                BrivadorManagedActivity.THEME_WHITE)).get().findViewById(R.id.brivador_toolbar);
        // THEME_WHITE gives an opaque white toolbar background (0xFFFFFFFF).
        assertEquals(0xFFFFFFFF, ((ColorDrawable) white.getBackground()).getColor());

        ScreenActivity activity = start(new Intent()).get();
        Toolbar black = (Toolbar) activity.findViewById(R.id.brivador_toolbar);
        // Without the extra, the toolbar uses actionbar_bg_black.
        assertEquals(activity.getResources().getColor(R.color.actionbar_bg_black),
                ((ColorDrawable) black.getBackground()).getColor());
        assertEquals(activity.getString(R.string.title_login), black.getTitle());
    }
}
