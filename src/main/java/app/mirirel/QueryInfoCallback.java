package app.mirirel;

import com.google.android.gms.ads.query.QueryInfo;
import com.google.android.gms.ads.query.QueryInfoGenerationCallback;

/**
 * Puts the ad SDK's answer for one ad unit into its holder, then leaves the dispatch group so the
 * signals are reported once every ad unit has answered.
 */
public class QueryInfoCallback extends QueryInfoGenerationCallback {

    private final QueryInfoHolder holder;
    private final com.unity3d.scar.adapter.common.a_2 group;

    public QueryInfoCallback(QueryInfoHolder holder, com.unity3d.scar.adapter.common.a_2 group) {
        this.holder = holder;
        this.group = group;
    }

    @Override
    public void onSuccess(QueryInfo queryInfo) {
        holder.setQueryInfo(queryInfo);
        group.b();
    }

    @Override
    public void onFailure(String error) {
        holder.setError(error);
        group.b();
    }
}
