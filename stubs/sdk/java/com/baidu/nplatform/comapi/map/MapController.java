// Stand-in for the Baidu Navi platform map controller handle.
package com.baidu.nplatform.comapi.map;

public class MapController {
}
