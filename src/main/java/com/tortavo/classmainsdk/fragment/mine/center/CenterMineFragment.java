/*
 * Shows the signed-in user's profile header and a settings menu whose entries come from the
 * server. initView binds the views, takes the UserInfo from UserInfoManager and sets the click
 * handlers for the header and the settings icon. initData needs initView to have run first, since
 * it reads userInfo and those views. It fills the header and requests "center_set";
 * SettingListConverter turns that JSON into items, SettingListAdapter draws them, and a tap routes
 * by the item's op code. onResume redraws the header from the same userInfo object once the views
 * exist.
 */
package com.tortavo.classmainsdk.fragment.mine.center;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortavo.classcommonlib.log.KLog;
import com.tortavo.classcommonlib.net.RestClient;
import com.tortavo.classcommonlib.net.calback.IError;
import com.tortavo.classcommonlib.net.calback.ISuccess;
import com.tortavo.classcommonlib.recycler.DataConverter;
import com.tortavo.classcommonlib.recycler.MultipleItemEntity;
import com.tortavo.classcommonlib.recycler.MultipleViewHolder;
import com.tortavo.classcommonlib.recycler.MutipleRecyclerAdapter;
import com.tortavo.classmainsdk.R;
import com.tortavo.classmainsdk.activity.mine.FeedbackActivity;
import com.tortavo.classmainsdk.activity.mine.QuestionActivity;
import com.tortavo.classmainsdk.activity.mine.set.SysSetActivity;
import com.tortavo.classmainsdk.activity.mine.userinfo.UserInfoActivity;
import com.tortavo.classcommonlib.frament.BaseFragment;
import com.tortavo.classmainsdk.bean.UserInfo;
import com.tortavo.classmainsdk.data.UserInfoManager;
import com.tortavo.classmainsdk.router.RouterUtils;
import com.tortavo.classmainsdk.utils.StringUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class CenterMineFragment extends BaseFragment {

    private RecyclerView mRecyclerView;
    private CircleImageView circleImageView;
    private AppCompatTextView user_name_tv;
    private AppCompatTextView user_phone_tv;
    private LinearLayout userInfoContainer;//我的信息除了按键外其它部分
    private AppCompatImageView setImageView;//设置按键

    private UserInfo userInfo;//用户信息
    
    public static CenterMineFragment create(){
        return new CenterMineFragment();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_center_mine;
    }

    @Override
    protected void initView() {
        circleImageView = (CircleImageView) mRootView.findViewById(R.id.user_header_civ);
        user_name_tv = (AppCompatTextView) mRootView.findViewById(R.id.user_name_tv);
        user_phone_tv = (AppCompatTextView) mRootView.findViewById(R.id.user_phone_tv);

        mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.user_setting_rlv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(linearLayoutManager);
        userInfoContainer = (LinearLayout) mRootView.findViewById(R.id.user_info_container);

        setImageView = (AppCompatImageView) mRootView.findViewById(R.id.user_setting_iv);
        // Read once here; updateView later shows whatever this same object holds and does not
        // fetch the user again.
        userInfo = UserInfoManager.getInstance().getUserInfo();
        initEvent();
    }

    @Override
    protected void initData() {
        user_name_tv.setText( userInfo.getNick());
        user_phone_tv.setText(userInfo.getPhone());
        // The avatar is loaded only when the head-image string is non-empty; otherwise the view
        // keeps its layout default.
        if(!StringUtils.isEmpty(userInfo.getHeadImg())){
            Glide.with(getActivity()).load(userInfo.getHeadImg()).into(circleImageView);
        }
        // Each initData call builds a new adapter from the reply, replacing any list already
        // shown.
        RestClient.builder().url("center_set")
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String s) {
                        final ArrayList<MultipleItemEntity> entities =
                                new SettingListConverter().setJsonData(s).convert();
                        final SettingListAdapter settingListAdapter = new SettingListAdapter(entities);
                        settingListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                MultipleItemEntity multipleItemEntity = (MultipleItemEntity) adapter.getData().get(position);
                                // The op stored by SettingListConverter is unboxed here, so an
                                // item whose JSON had no "op" throws on tap. Ops 1, 4 and 3 open
                                // the download center, the feedback screen and the help screen; 5
                                // and any other value do nothing.
                                int op = (Integer) multipleItemEntity.getField("op");
                                if (op == 1) {
                                    //下载中心
                                    RouterUtils.navToDownLoad(getActivity());
                                } else if(op == 4){
                                    //吐槽输入
                                    FeedbackActivity.show(getContext());
                                }else if(op==5){
                                }else  if(op == 3){
                                    //问题帮助
                                    QuestionActivity.show(getActivity());
                                }
                            }
                        });
                        mRecyclerView.setAdapter(settingListAdapter);
                    }
                }).error(new IError() {
            @Override
            public void onError(int i, String s) {
                // On a server error the code and message are only logged, and the menu stays
                // without an adapter.
                KLog.d("code "+i+" "+s);
            }
        }).build().get();

    }

    private void initEvent(){
        userInfoContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击题头去个人信息编辑Activity
                UserInfoActivity.show(getContext());
            }
        });
        setImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击设置按键跳转到SysSetActivity
                SysSetActivity.show(mContext);
            }
        });
    }

    //更新个人信息
    private void updateView(){
        user_name_tv.setText(userInfo.getNick());
        user_phone_tv.setText(userInfo.getPhone());
        if(!StringUtils.isEmpty(userInfo.getHeadImg())){
            Glide.with(getActivity()).load(userInfo.getHeadImg()).into(circleImageView);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume can run before initView has bound the views, and updateView would then
        // dereference null views.
        if(circleImageView == null){
            return;
        }
        updateView();
    }

    private class SettingListAdapter extends MutipleRecyclerAdapter {

        public SettingListAdapter(List<MultipleItemEntity> data) {
            super(data);
            // Type 10001 must match the type SettingListConverter gives every item, or the rows
            // will have no layout.
            addItemType(10001, R.layout.item_settings_icon_arrow);
        }

        @Override
        protected void convert(MultipleViewHolder holder, MultipleItemEntity entity) {

            super.convert(holder, entity);

            String iconId = (String) entity.getField("icon");

            //动态获得图片资源
            final Context ctx = CenterMineFragment.this.getContext();
            // The "icon" field is taken as a drawable resource name in the app's package.
            // getIdentifier returns 0 when no such drawable exists.
            final int drawableId = ctx.getResources().getIdentifier(iconId, "drawable", ctx.getPackageName());

            AppCompatImageView icon = (AppCompatImageView) holder.getView(R.id.user_setting_icon_iv);
            String name = (String) entity.getField("name");
            holder.setText(R.id.user_setting_name_tv, name);
            // Passing an Integer makes Glide load the drawable resource with that id, not a URL.
            Glide.with(CenterMineFragment.this.getContext())
                    .load(Integer.valueOf(drawableId))
                    .into(icon);
        }
    }

    private class SettingListConverter extends DataConverter {

        @Override
        public ArrayList<MultipleItemEntity> convert() {

            final ArrayList<MultipleItemEntity> set = new ArrayList<>();

            final String data = getJsonData();
            final JSONObject jsonObject = JSON.parseObject(data);
            final JSONArray dataArray = jsonObject.getJSONArray("data");
            // Each element becomes one row carrying its icon name, label and op code.
            final int size = dataArray.size();
            for (int i = 0; i < size; i++) {
                final JSONObject itemData = dataArray.getJSONObject(i);
                final String icon = itemData.getString("icon");
                final String name = itemData.getString("name");
                final Integer op = itemData.getInteger("op");

                final MultipleItemEntity itemEntity = MultipleItemEntity.builder()
                        .setItemType(10001)
                        .setField("icon", icon)
                        .setField("name", name)
                        .setField("op", op)
                        .build();
                set.add(itemEntity);
            }
            return set;
        }
    }


}
