/* Stand-in for Baidu map SDK's RouteParaOption (library not served by Maven Central): the start, end and
 * strategy of a route handed to the Baidu Map app. */
package com.baidu.mapapi.utils.route;

import com.baidu.mapapi.model.LatLng;

public class RouteParaOption {
	public enum EBusStrategyType {
		bus_time_first, bus_transfer_little, bus_walk_little, bus_no_subway, bus_recommend_way
	}

	public LatLng startPoint, endPoint;
	public String startName, endName;
	public EBusStrategyType busStrategyType;

	public RouteParaOption startPoint(LatLng startPoint) {
		this.startPoint = startPoint;
		return this;
	}

	public RouteParaOption startName(String startName) {
		this.startName = startName;
		return this;
	}

	public RouteParaOption endPoint(LatLng endPoint) {
		this.endPoint = endPoint;
		return this;
	}

	public RouteParaOption endName(String endName) {
		this.endName = endName;
		return this;
	}

	public RouteParaOption busStrategyType(EBusStrategyType type) {
		busStrategyType = type;
		return this;
	}
}
