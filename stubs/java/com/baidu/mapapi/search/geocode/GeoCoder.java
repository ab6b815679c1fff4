/* Stand-in for Baidu map SDK's GeoCoder (library not served by Maven Central): named only as a field type. */
package com.baidu.mapapi.search.geocode;

public class GeoCoder {
}
