package app.mirirel;

import com.google.android.gms.ads.query.QueryInfo;
import com.google.android.gms.ads.query.QueryInfoGenerationCallback;
import com.unity3d.scar.adapter.common.DispatchGroup;

/**
 * Puts the ad SDK's answer for one ad unit into its holder, then leaves the dispatch group so the
 * signals are reported once every ad unit has answered.
 */
public class QueryInfoCallback extends QueryInfoGenerationCallback {

    private final QueryInfoHolder holder;
    private final DispatchGroup group;

    public QueryInfoCallback(QueryInfoHolder holder, DispatchGroup group) {
        this.holder = holder;
        this.group = group;
    }

    @Override
    public void onSuccess(QueryInfo queryInfo) {
        holder.setQueryInfo(queryInfo);
        group.leave();
    }

    @Override
    public void onFailure(String error) {
        holder.setError(error);
        group.leave();
    }
}
