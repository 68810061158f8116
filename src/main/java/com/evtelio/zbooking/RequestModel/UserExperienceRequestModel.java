/*
 * Serializable pair of strings holding one question and its answer.
 */
package com.evtelio.zbooking.RequestModel;

import java.io.Serializable;

public class UserExperienceRequestModel implements Serializable{
    public String question;//问题
    public String answer;//答案
}
