// Stand-in for the Baidu search SDK's com.baidu.mapapi.search.core.SearchResult: the error state of a
// search result.
package com.baidu.mapapi.search.core;

public class SearchResult {

    public enum ERRORNO { NO_ERROR, START_END_TOO_NEAR }

    public final ERRORNO error;

    protected SearchResult(ERRORNO error) {
        this.error = error;
    }
}
