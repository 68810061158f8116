/*
 * Serializable stay preferences as strings: brands, bed type, item, average price and free-form
 * notes.
 */
package com.evtelio.zbooking.RequestModel;

import java.io.Serializable;

public class PreferenceRequestModel implements Serializable {
    public String brandsId;
    public String bedType;
    public String itemId;
    public String avgPrice;
    public String customNotes;
}
