/*
 * Tests the customer service screen's phone entry. Its button opens a popup showing the number,
 * and tapping the number starts an ACTION_CALL with a tel: URI for the same digits.
 */
package com.evtelio.zbooking.ui.personal.about;

import static com.evtelio.zbooking.Screens.next;
import static com.evtelio.zbooking.Screens.popup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.TextView;

import com.evtelio.zbooking.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomerServiceCenterActivityTest {

    @Test
    public void thePhonePopupDialsTheNumberItShows() throws Exception {
        CustomerServiceCenterActivity screen = Robolectric.buildActivity(CustomerServiceCenterActivity.class).setup().get();
        screen.findViewById(R.id.btn_phone).performClick();
        TextView number = (TextView) popup(R.id.tv_phone);
        assertEquals("4000000000", number.getText().toString());
        number.performClick();
        Intent call = next(screen);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4000000000", call.getDataString());
        // The popup closes once the call has started, so looking up its view gives null.
        assertNull(popup(R.id.tv_phone));
    }
}
