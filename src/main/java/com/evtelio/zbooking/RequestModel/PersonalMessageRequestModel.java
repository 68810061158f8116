/*
 * Carries the user's first name, last name and phone as strings.
 */
package com.evtelio.zbooking.RequestModel;

public class PersonalMessageRequestModel {
    public String firstName;
    public String lastName;
    public String phone;
}
