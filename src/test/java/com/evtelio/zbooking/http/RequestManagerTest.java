/*
 * Sends a hotel search and a hotel detail request through the ThreadPoolExecutor singleton and
 * checks that both are answered by the stub server configured in TestMyApplication. Each call goes
 * through call, whose returned value is cast to the model the request answers with.
 */
package com.evtelio.zbooking.http;

import static com.evtelio.zbooking.Screens.call;
import static com.evtelio.zbooking.Screens.date;
import static org.junit.Assert.assertEquals;

import com.evtelio.zbooking.RequestModel.HotelDetailRequestModel;
import com.evtelio.zbooking.RequestModel.SearchHotelRequestModel;
import com.evtelio.zbooking.ResponseModel.HotelDetailModel;
import com.evtelio.zbooking.ResponseModel.HotelProfileModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {

    @Test
    public void hotelSearchAndDetailGoToTheConfiguredServer() {
        SearchHotelRequestModel search = new SearchHotelRequestModel();
        search.checkInTime = date(1);
        search.checkOutTime = date(2);
        search.latitude = 22.5335;
        search.longitude = 114.0575;
        @SuppressWarnings("unchecked")
        List<HotelProfileModel> found = (List<HotelProfileModel>) call(answer -> ThreadPoolExecutor.getINSTANCE().searchHotel(1, answer, search));
        assertEquals("深圳会展中心酒店", found.get(0).name);

        HotelDetailRequestModel detail = new HotelDetailRequestModel();
        detail.hotelId = 1;
        detail.checkInTime = date(1);
        detail.checkOutTime = date(2);
        // Request code 2 marks the detail call. Its answer nests the hotel under the hotel field.
        HotelDetailModel hotel = (HotelDetailModel) call(answer -> ThreadPoolExecutor.getINSTANCE().getHotelDetail(2, answer, detail));
        assertEquals("深圳会展中心酒店", hotel.hotel.name);
    }
}
