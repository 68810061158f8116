/*
 * Four load states: ongoing, error, success and REFLASH_NOT.
 */
package com.evtelio.zbooking.ResponseModel;

import java.io.Serializable;

/**
 * Title: ReflashStatu
 */
public enum ReflashStatu implements Serializable{
    REFLASH_ING,REFLASH_ERROR,REFLASH_SUCCESS,REFLASH_NOT
}
