/*
 * Recommendation reply holding a list of CityModel entries.
 */
package com.evtelio.zbooking.ResponseModel;

import java.util.List;

/**
 * Title: RecommendResponseModel
 * Description:查询推荐消息类
 */
public class RecommendResponseModel {

    public List<CityModel> reList;
}
