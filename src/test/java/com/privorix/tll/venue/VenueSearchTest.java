/*
 * Opens the keyword search screen with a project name passed in, then types into its keyword field
 * and taps search. A blank keyword is refused with a toast, a real keyword fills the result list
 * once the answer arrives, and tapping a result row starts the venue detail page. The venue id is
 * handed to that page through CustomApp.transMap, not through the intent.
 */
package com.privorix.tll.venue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.privorix.tll.AppTestCase;
import com.privorix.tll.CustomApp;
import com.privorix.tll.R;
import com.privorix.tll.activity.HomeSearchActivity;
import com.privorix.tll.activity.ParkReservationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** Venue search by keyword. */
public class VenueSearchTest extends AppTestCase {


    /**
     * Draws row i through the adapter with no recycled view, so it reads the bound text even when
     * the ListView has laid out no children, and returns the name shown in that row.
     */
    private static String row(ListView list, int i) {
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_name_search)).getText().toString();
    }

    @Test
    public void keywordListsVenuesEmptyIsRefusedRowOpensDetail() {
        // Empties the shared map first, so the singleton-map check at the end sees only the entry
        // that the row tap wrote.
        CustomApp.transMap.clear();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeSearchActivity.class)
                .putExtra("projectname", "星星亲子乐园");
        HomeSearchActivity search = Robolectric.buildActivity(HomeSearchActivity.class, intent).setup().get();
        EditText keyword = search.findViewById(R.id.ed_homesearch);
        ListView list = search.findViewById(R.id.lv_search_home);
        // The project name arrives as the field's hint, not as its text, so the keyword field
        // itself starts empty.
        assertEquals("星星亲子乐园", keyword.getHint().toString());

        // Two spaces count as no keyword: the tap shows the 请输入关键字 toast instead of searching.
        keyword.setText("  ");
        search.findViewById(R.id.tv_homesearch_search).performClick();
        assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());

        keyword.setText("乐园");
        search.findViewById(R.id.tv_homesearch_search).performClick();
        // Results arrive asynchronously, so the test waits on the row count before reading rows;
        // the row order asserted is the order the answer gives.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("星星亲子乐园", row(list, 0));
        assertEquals("彩虹岛儿童乐园", row(list, 1));

        keyword.setText("陶艺");
        search.findViewById(R.id.tv_homesearch_search).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("巧手陶艺坊", row(list, 0));

        ListAdapter adapter = list.getAdapter();
        list.performItemClick(adapter.getView(0, null, list), 0, 0);
        // The tap starts one activity, ParkReservationActivity, with the boolean "data" extra set
        // to true; the venue id 104 is found only in transMap under the key
        // "ParkReservationActivity".
        Intent started = nextStarted();
        assertEquals(ParkReservationActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(true, started.getBooleanExtra("data", false));
        assertEquals(Collections.singletonMap("vid", "104"), CustomApp.transMap.get("ParkReservationActivity"));
        // A second read gives null, so the row tap started nothing beyond the detail page.
        assertNull(nextStarted());
    }
}
