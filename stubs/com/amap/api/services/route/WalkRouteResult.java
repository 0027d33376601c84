// Stand-in for AMap's search SDK: a walk route answer, never given here.
package com.amap.api.services.route;

public class WalkRouteResult {}
