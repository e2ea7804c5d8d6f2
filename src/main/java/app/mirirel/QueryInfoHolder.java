/*
 * Mutable per-ad-unit record pairing an ad unit with either its generated QueryInfo or an error
 * message.
 */
package app.mirirel;

import com.google.android.gms.ads.query.QueryInfo;

public class QueryInfoHolder {

    private String adUnit;
    private String error;
    private QueryInfo queryInfo;

    public QueryInfoHolder(String adUnit) {
        this.adUnit = adUnit;
    }

    /**
     * Returns null until setQueryInfo has stored a result, so pending and failed units both read
     * as null here.
     */
    public String getQuery() {
        return queryInfo != null ? queryInfo.getQuery() : null;
    }

    public String getError() {
        return error;
    }

    public String getAdUnit() {
        return adUnit;
    }

    public QueryInfo getQueryInfo() {
        return queryInfo;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setQueryInfo(QueryInfo queryInfo) {
        this.queryInfo = queryInfo;
    }
}
