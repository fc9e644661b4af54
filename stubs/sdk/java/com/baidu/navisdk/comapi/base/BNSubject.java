// Stand-in for the Baidu Navi SDK observable base.
package com.baidu.navisdk.comapi.base;

public class BNSubject {
}
