/*
 * Registration input: an email, a password and a code, all strings.
 */
package com.evtelio.zbooking.RequestModel;

public class RegisterRequestModel {
    public String email;
    public String password;
    public String code;
}
