/* Stand-in for Baidu map SDK's MapStatusUpdate (library not served by Maven Central): a change of zoom or
 * centre; the stand-in renderer draws no tiles, so it carries nothing. */
package com.baidu.mapapi.map;

public class MapStatusUpdate {
}
