// Stand-in for the Baidu search SDK's com.baidu.mapapi.search.route.IndoorRouteResult: only named by the
// result listener; this stand-in runs no such search.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class IndoorRouteResult extends SearchResult {

    private IndoorRouteResult() {
        super(ERRORNO.NO_ERROR);
    }
}
