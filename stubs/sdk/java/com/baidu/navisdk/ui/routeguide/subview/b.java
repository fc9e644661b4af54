// Stand-in for the Baidu Navi SDK route-guide subview listener.
package com.baidu.navisdk.ui.routeguide.subview;

public interface b {
}
