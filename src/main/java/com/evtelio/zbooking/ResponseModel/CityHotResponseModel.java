/*
 * Paged reply listing cities; the paging fields come from PageModel.
 */
package com.evtelio.zbooking.ResponseModel;

import java.util.List;

/**
 *  城市热点响应消息类
 */
public class CityHotResponseModel extends PageModel{
    public List<CityModel> resultList;
}
