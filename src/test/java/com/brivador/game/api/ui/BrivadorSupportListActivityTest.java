/*
 * Builds the support list and checks its title and third row label. It then clicks each row in
 * turn and checks that the started intent carries that row's page URL, so the rows' order must
 * match the pages array.
 */
package com.brivador.game.api.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.brivador.game.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrivadorSupportListActivityTest {

    @Test
    public void eachRowOpensItsPage() {
        BrivadorSupportListActivity list = Robolectric.buildActivity(BrivadorSupportListActivity.class).setup().get();
        assertEquals("Support", list.getSupportActionBar().getTitle());
        ListView rows = list.findViewById(R.id.brivador_list);
        // getView at position 2 with a null convertView inflates the third row so its text can be
        // read.
        assertEquals("Game support", ((TextView) rows.getAdapter().getView(2, null, rows)
                .findViewById(R.id.brivador_list_row_text)).getText().toString());

        String[] pages = { "https://www.webhub.example/support/",
                "https://www.webhub.example/support/general-inquiries/",
                "https://www.webhub.example/support/game-inquiries/" };
        assertEquals(pages.length, rows.getCount());
        for (int i = 0; i < pages.length; i++) {
            // The row is clicked with no view, position i and id i. getNextStartedActivity then
            // consumes that row's intent, so each pass sees only its own.
            rows.performItemClick(null, i, i);
            assertEquals(pages[i], shadowOf(list).getNextStartedActivity().getDataString());
        }
    }
}
