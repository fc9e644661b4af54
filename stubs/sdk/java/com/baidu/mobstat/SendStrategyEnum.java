// Stand-in for Baidu Mobile Stats (not served): when logs would be sent.
package com.baidu.mobstat;

public enum SendStrategyEnum {
	APP_START
}
