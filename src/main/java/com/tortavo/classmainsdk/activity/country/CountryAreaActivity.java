/*
 * Lists country and area codes fetched from the countryarea endpoint and returns the tapped entry
 * to the caller as an activity result. CountryAreaConverter turns the GET response into list
 * entities inside the callback, and the list is then handed to the UI thread, where a new
 * CountryAreaAdapter is installed. A tap puts the entry's name and code strings into the result
 * Intent with RESULT_OK and closes the screen.
 */
package com.tortavo.classmainsdk.activity.country;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortavo.classcommonlib.net.RestClient;
import com.tortavo.classcommonlib.net.calback.IError;
import com.tortavo.classcommonlib.net.calback.IFailure;
import com.tortavo.classcommonlib.net.calback.ISuccess;
import com.tortavo.classcommonlib.recycler.MultipleItemEntity;
import com.tortavo.classmainsdk.R;
import com.tortavo.classcommonlib.base.activity.BaseActivity;

import java.util.List;

public class CountryAreaActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private CountryAreaAdapter adapter;

    /**
     * The context must be an Activity, because the cast is needed to call startActivityForResult;
     * reqCode comes back unchanged in the caller's onActivityResult.
     */
    public static void show(Context context, int reqCode) {
        Intent intent = new Intent(context, CountryAreaActivity.class);
        ((Activity) context).startActivityForResult(intent, reqCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_country_area;
    }

    @Override
    protected void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void initData() {
        RestClient.builder()
                .url("countryarea")
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        final List<MultipleItemEntity> data = new CountryAreaConverter()
                                .setJsonData(response)
                                .convert();
                        // Conversion runs in the callback, but the RecyclerView is touched only on
                        // the UI thread.
                        CountryAreaActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateView(data);
                            }
                        });
                    }
                })
                .error(new IError() {
                    // Errors and failures leave the screen as it is, so the list stays empty.
                    @Override
                    public void onError(int code, String msg) {

                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {

                    }
                })
                .build()
                .get();
    }

    /**
     * Builds a fresh adapter on each call, so a second load replaces the whole list and its click
     * listener.
     */
    private void updateView(List<MultipleItemEntity> list) {
        adapter = new CountryAreaAdapter(list);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // position indexes the adapter's own data list, which is the list passed into
                // updateView.
                MultipleItemEntity item = (MultipleItemEntity) adapter.getData().get(position);
                Intent resultIntent = new Intent();
                Bundle bundleObject = new Bundle();
                String name = (String) item.getField("name");
                String code = (String) item.getField("code");

                // Callers read these two keys; GetPassActivity parses code as an integer.
                bundleObject.putString("name", name);
                bundleObject.putString("code", code);
                resultIntent.putExtras(bundleObject);
                setResult(RESULT_OK, resultIntent);

                CountryAreaActivity.this.finish();
            }
        });
    }
}
