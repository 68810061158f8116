/*
 * Holds a list of PicInfo entries in its one field, hotelPictureBoList.
 */
package com.evtelio.zbooking.ui.home.popu;

import com.evtelio.zbooking.ResponseModel.PicInfo;

import java.util.List;

class PicClass {
    public List<PicInfo> hotelPictureBoList;
}
