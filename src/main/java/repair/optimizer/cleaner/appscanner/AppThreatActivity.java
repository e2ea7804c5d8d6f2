/*
 * Shows the threats passed in the threats extra and uninstalls those the user selects. The adapter
 * holds the same list, so the selected flags set through its entries are what
 * deleteSelectedThreats reads when the delete button is pressed.
 */
package repair.optimizer.cleaner.appscanner;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import threats.ThreatInfo;
import base.BaseScannerActivity;
import utils.AppListProvider;

import repair.optimizer.cleaner.R;

public class AppThreatActivity extends BaseScannerActivity {

    private ThreatAppsAdapter threatAdapter;

    /**
     * Flips the row's checkbox and stores the result on that ThreatInfo.
     */
    private void onItemChecked(View view, int i) {
        CheckBox ckb = view.findViewById(R.id.chk_app);
        ckb.setChecked(!ckb.isChecked());
        threatAdapter.getThreat(i).selected = ckb.isChecked();
    }

    private void onCloseClick(View v) {
        finish();
    }

    /**
     * Sends one uninstall request per selected threat, then closes the screen whether or not any
     * threat was selected.
     */
    private void deleteSelectedThreats(ArrayList<ThreatInfo> list, View v) {
        for (ThreatInfo ti : list) {
            if (ti.selected) {
                AppListProvider.uninstall(this, ti.getApp().getPackageName());
            }
        }

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_app_threat);
        getWindow().setStatusBarColor(Color.parseColor("#F34D4D"));
        // init views
        findViewById(R.id.img_close).setOnClickListener(this::onCloseClick);
        ArrayList<ThreatInfo> threats = (ArrayList<ThreatInfo>)getIntent().getSerializableExtra("threats");
        RecyclerView list = findViewById(R.id.threat_apps_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        threatAdapter = new ThreatAppsAdapter(this, threats);
        threatAdapter.setListener(this::onItemChecked);
        list.setAdapter(threatAdapter);
        findViewById(R.id.btn_delete_threats).setOnClickListener((v) -> deleteSelectedThreats(threats, v));
    }
}
