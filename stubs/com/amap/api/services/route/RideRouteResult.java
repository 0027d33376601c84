// Stand-in for AMap's search SDK: a ride route answer, never given here.
package com.amap.api.services.route;

public class RideRouteResult {}
