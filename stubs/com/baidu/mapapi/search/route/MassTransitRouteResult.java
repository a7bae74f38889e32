// Stand-in for the Baidu search SDK's com.baidu.mapapi.search.route.MassTransitRouteResult: only named by the
// result listener; this stand-in runs no such search.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class MassTransitRouteResult extends SearchResult {

    private MassTransitRouteResult() {
        super(ERRORNO.NO_ERROR);
    }
}
