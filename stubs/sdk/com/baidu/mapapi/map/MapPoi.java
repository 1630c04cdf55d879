// Stand-in for the Baidu map SDK: a point of interest on the base map. The stand-in draws no base
// map, so none is ever clicked; the type is only a listener parameter.
package com.baidu.mapapi.map;

public class MapPoi {
}
