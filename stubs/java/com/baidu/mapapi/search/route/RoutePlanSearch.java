/* Stand-in for Baidu map SDK's RoutePlanSearch (library not served by Maven Central): named only as a field type. */
package com.baidu.mapapi.search.route;

public class RoutePlanSearch {
}
