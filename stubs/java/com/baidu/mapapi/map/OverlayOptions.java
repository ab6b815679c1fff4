/* Stand-in for Baidu map SDK's OverlayOptions (library not served by Maven Central): what BaiduMap.addOverlay takes. */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
