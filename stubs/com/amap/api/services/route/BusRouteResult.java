// Stand-in for AMap's search SDK: a bus route answer, never given here.
package com.amap.api.services.route;

public class BusRouteResult {}
