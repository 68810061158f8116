/*
 * Serializable holder with public string fields and one boolean flag, read and written directly
 * since it has no methods.
 */
package com.evtelio.zbooking.user;

import java.io.Serializable;

public class NetUser implements Serializable {

    public String baiduUserId;
    public String channelId;

    public String password;
    public String server;
    public String startSlogans;
    public String username;
    public boolean hasPersonalMessage;

}
