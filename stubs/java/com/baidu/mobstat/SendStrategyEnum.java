// Stands in for Baidu Mobstat's com.baidu.mobstat.SendStrategyEnum (statistics SDK, plain stand-in).
package com.baidu.mobstat;

public enum SendStrategyEnum {
	SET_TIME_INTERVAL
}
