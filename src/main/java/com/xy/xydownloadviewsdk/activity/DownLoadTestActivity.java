/*
 * A manual test page. Tapping the button posts an AddDownloadEvent on the default EventBus, built
 * from the typed class id and token, then opens XYDownLoadMainActivity. Whoever subscribes to that
 * event does the adding.
 */
package com.xy.xydownloadviewsdk.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.tortavo.classcommonlib.base.activity.BaseActivity;
import com.xy.xydownloadviewsdk.R;
import com.xy.xydownloadviewsdk.XYDownLoadMainActivity;
import com.xy.xydownloadviewsdk.event.AddDownloadEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * A developer's page: adds the class with the id and token typed in to the downloads, then opens
 * the download centre.
 */
public class DownLoadTestActivity extends BaseActivity {

    public static void show(Context context) {
        context.startActivity(new Intent(context, DownLoadTestActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_download_test;
    }

    @Override
    protected void initView() {
        // Both fields are read only when the button is tapped, so whatever is typed until then
        // counts.
        final EditText classId = findViewById(R.id.class_id_et);
        final EditText token = findViewById(R.id.token_et);
        findViewById(R.id.add_download_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String id = classId.getText().toString();
                // The typed id fills the first two constructor arguments. Fixed text and an empty
                // string follow, and the typed token comes last.
                EventBus.getDefault().post(new AddDownloadEvent(id, id, "test", "下载测试", "", token.getText().toString()));
                // The event is posted before the download centre opens.
                XYDownLoadMainActivity.show(DownLoadTestActivity.this);
            }
        });
    }

    @Override
    protected void initData() {
    }
}
