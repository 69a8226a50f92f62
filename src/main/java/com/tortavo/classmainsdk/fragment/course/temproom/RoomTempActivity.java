/*
 * Shows the list of temporary rooms, and for teachers a daily usage line and a group selector.
 * refreshData runs on start and on pull-to-refresh: it asks updateTempInfo for usage and groups,
 * fetches rooms through TempClassUtils, converts them with TempClassListConverter and hands the
 * entities to updateData, which fills RoomTempAdapter and switches between the list, the centre
 * tip and the blank image. A successful add from AddTempRoomButton reloads usage and then the
 * list. A NewTempClassEvent from EventBus also feeds updateData directly. Most branches check
 * SystemUtils.isStudent(): students see an ended/total count instead of usage, no add or share
 * buttons and no centre tip.
 */
package com.tortavo.classmainsdk.fragment.course.temproom;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortavo.classcommonlib.recycler.MultipleItemEntity;
import com.tortavo.classcommonlib.ui.BottomPopSelectHandler;
import com.tortavo.classcommonlib.ui.loader.LoadingDialog;
import com.tortavo.classmainsdk.R;
import com.tortavo.classmainsdk.activity.temproom.ShareTempRoomActivity;
import com.tortavo.classcommonlib.base.activity.BaseActivity;
import com.tortavo.classmainsdk.bean.RoomBean;
import com.tortavo.classmainsdk.data.ApiUtils;
import com.tortavo.classmainsdk.event.NewTempClassEvent;
import com.tortavo.classmainsdk.utils.LiveUtils;
import com.tortavo.classmainsdk.utils.SystemUtils;
import com.tortavo.xyandroidplayskd.api.ResponseParse;
import com.tortavo.classmainsdk.view.AddTempRoomButton;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RoomTempActivity extends BaseActivity implements OnRefreshListener,OnLoadMoreListener{
    private SmartRefreshLayout mSmartRefreshLayout;
    private RecyclerView mRecyclerView;
    private RoomTempAdapter adapter;
    private LoadingDialog loadingDialog;
    private AppCompatImageView courseDetailImageView;
    private AppCompatTextView coursedetail_title;
    private AppCompatTextView coursedetail_title_count;
    private AddTempRoomButton addTempRoomButton;
    private ViewGroup centerTipll;
    private AppCompatImageView blankImage;

    private AppCompatTextView groupTextView;
    /**
     * Selected group id. updateTempInfo sets it to the first entry's group, and the group selector
     * overwrites it. updateGroup then pushes the matching group to the add button and the label.
     */
    private String groupId;
    /**
     * Rebuilt from scratch by each successful updateTempInfo and used as the option list of the
     * group selector. A teacher with a single group never sees the selector, because groupTextView
     * is then hidden.
     */
    private List<GroupItem> groupItemList=new ArrayList<>();

    /**
     * Starts the screen from any Context with a plain explicit intent and no extras.
     */
    public static void show(Context context){
        Intent intent=new Intent(context,RoomTempActivity.class);
        context.startActivity(intent);
    }

    /**
     * Bound to the main looper, so delayed runnables posted here may touch views. Only the 500 ms
     * list reload after an add uses it.
     */
    private Handler mainHandler=new Handler(Looper.getMainLooper());


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tempcourse_detial;
    }

    @Override
    protected void initView() {
        // Paired with unregister in onDestroy. Without it, NewTempClassEvent below would never be
        // delivered.
        EventBus.getDefault().register(this);
        groupTextView=findViewById(R.id.groupTextView);
       addTempRoomButton=findViewById(R.id.addtemp_btn);
        // 刷新相关
        mSmartRefreshLayout = findViewById(R.id.coursedetial_smartRefreshLayout);
        mRecyclerView = findViewById(R.id.coursedetial_recyclerView);
        centerTipll = findViewById(R.id.center_tip_ll);
        if(SystemUtils.isStudent()){
            centerTipll.setVisibility(View.GONE);
        }

        final LinearLayoutManager manager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(manager);
        //禁止加载更多
        mSmartRefreshLayout.setEnableLoadMore(false);
        mSmartRefreshLayout.setOnRefreshListener(this);
        mSmartRefreshLayout.setOnLoadMoreListener(this);
        AppCompatImageView goBackButton=(AppCompatImageView)findViewById(R.id.goback_btn);
        if(SystemUtils.isStudent()){
            addTempRoomButton.setVisibility(View.GONE);
        }

        goBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        blankImage = findViewById(R.id.blank_iv);
        blankImage.setVisibility(View.GONE);



        courseDetailImageView = findViewById(R.id.courdedetail_iv);
        coursedetail_title=findViewById(R.id.coursedetail_title);
        coursedetail_title_count = findViewById(R.id.coursedetail_title_count);

        // Students start at "0/0" until the room list arrives. Teachers get the usage line from
        // updateTempInfo instead.
        if(SystemUtils.isStudent()){
            coursedetail_title_count.setText("0/0");
        }
        //配置适配器
        adapter = new RoomTempAdapter();
        mRecyclerView.setAdapter(adapter);

        // First load. It runs before the add button and item listeners are set, but its results
        // arrive through callbacks, so the listeners are in place by the time the data shows.
        refreshData();

        addTempRoomButton.setOnAddTempRoomButtonListener(new AddTempRoomButton.OnAddTempRoomButtonListener() {
            @Override
            public void onSuccess() {
                // Hops to the UI thread because both steps touch views. The list reload is posted
                // 500 ms after the usage request is started, not after it finishes.
                RoomTempActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateTempInfo();
                        //延时0.5秒进行刷新
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                reqDataUpdate();
                            }
                        },500);
                    }
                });
            }
        });

        adapter.setOnRoomTempAdapter(new RoomTempAdapter.OnRoomTempAdapter() {
            @Override
            public void onShareClick(RoomBean roomBean) {
                ShareTempRoomActivity.show(getContext(),roomBean.getId(),roomBean.getGroupId(),roomBean.getRoomId(),roomBean.getRoomName(),roomBean.getBegin(),roomBean.getEnd());
            }
        });

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Reads the bean under the "roomBean" key that TempClassListConverter.getEntity
                // stores, so both places must use the same key.
                RoomBean roomBean=(RoomBean) ((MultipleItemEntity) adapter.getData().get(position)).getField("roomBean");
                //只有状态为0的房间可以进入
                if (roomBean.getState() != 0) {
                    return;
                }
                LiveUtils.enterTempClass(getContext(), roomBean.getRoomId(),roomBean.getGroupId(),roomBean.getRoomName());
            }
        });

        groupTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BottomPopSelectHandler bottomPopSelectHandler=BottomPopSelectHandler.create();
                // Adds options in groupItemList order, with the group id as value and the group
                // name as label. If updateTempInfo has not yet succeeded, the list is empty and so
                // is the popup.
                for(GroupItem groupItem:groupItemList){
                    bottomPopSelectHandler.addItem(groupItem.getGroupId(),groupItem.getGroupName());
                }
                bottomPopSelectHandler.setOnBottomPopSelectHandler(new BottomPopSelectHandler.OnBottomPopSelectHandler() {
                    @Override
                    public void cancel() {

                    }

                    @Override
                    public void itemClick(String value) {
                        // The chosen value is stored as the current group. updateGroup then looks
                        // it up among groupItemList ids to update the add button and the label.
                        groupId=value;
                        updateGroup();
                    }
                });
                bottomPopSelectHandler.show(getContext());
            }
        });
    }

    /**
     * Fetches the list the same way as refreshData but skips updateTempInfo, because the caller
     * has already started it. Errors are ignored, so a failed reload leaves the current list and
     * refresh state untouched.
     */
    private void reqDataUpdate(){
        //第一步获取数据
        TempClassUtils tempClassUtils = new TempClassUtils();
        tempClassUtils.getTempClassList(new TempClassUtils.OnTempClassUtilsListener() {
            @Override
            public void onError(int errorCode, String errorMsg) {
            }
            @Override
            public void onResult(List<RoomBean> datas) {
                //展示
                updateData(new TempClassListConverter().convertToEntiy(datas));

                // Students see ended rooms over all rooms. For example, if getEndRoomSize returns
                // 2 for 5 rooms, the text reads "2/5".
                if(SystemUtils.isStudent()){
                    if(datas==null || datas.size()==0){
                        coursedetail_title_count.setText("0/0");
                    }else{
                        int endSize=TempClassUtils.getEndRoomSize(datas);
                        coursedetail_title_count.setText(endSize+"/"+datas.size());
                    }
                }
            }

            @Override
            public void onCheckNew(String tipmsg) {

            }
        });
    }

    /**
     * Shows the list when there is at least one entity, and otherwise hides it and shows the
     * centre tip. Null or empty input takes the tip branch.
     */
    private void updateData(List<MultipleItemEntity> datas){
        if(datas!=null && datas.size()>0){
            mSmartRefreshLayout.setVisibility(View.VISIBLE);
            centerTipll.setVisibility(View.GONE);
        }else{
            mSmartRefreshLayout.setVisibility(View.GONE);
            centerTipll.setVisibility(View.VISIBLE);
        }

        // Applied after the branch above, so students never see the centre tip, even with an empty
        // list.
        if(SystemUtils.isStudent()){
            centerTipll.setVisibility(View.GONE);
        }
        adapter.replaceData(datas);
        // Attaches the adapter again after replacing its data. Then finishRefresh ends any pull
        // animation, whether this call came from a pull, an add or an event.
        mRecyclerView.setAdapter(adapter);
        mSmartRefreshLayout.finishRefresh();
        //滚动至列表底部
        if(adapter.getData().size()>0){
            // Scrolls to the last row. For example, with 4 rooms the list scrolls to position 3.
            // It is skipped when empty, since position -1 is not valid.
            mRecyclerView.smoothScrollToPosition(adapter.getData().size()-1);
        }
        updateView();
    }


    @Override
    protected void initData() {
        // Loads the fixed header icon from resources through Glide into the header image.
        Glide.with(getContext()).load(R.drawable.free_live_icon).into(courseDetailImageView);
        if(loadingDialog!=null){
            loadingDialog.closeLoading();
            loadingDialog=null;
        }

        if(SystemUtils.isStudent()){
        }
    }

    /**
     * Teachers only. The usage line and default group come from the first entry of
     * temp_room_use_info, and every entry becomes a selectable group. With used=2, rest=3 and
     * free=5 the line reads "已使用2节  剩余3节 （每日免费5节）".
     */
    private void updateTempInfo(){
        if(SystemUtils.isStudent()){
            return;
        }

        ApiUtils.getTempInfo(new ApiUtils.ApiUtilsListener(){
            @Override
            public void onSuccess(Object response) {
                JSONObject object=ResponseParse.getDataObj(response.toString());
                JSONArray array=object.getJSONArray("temp_room_use_info");
                // A response without the array keeps the previous group list and selection
                // unchanged.
                if(array==null){
                    return;
                }

                // Cleared before rebuilding so that repeated calls, on refresh or after an add, do
                // not duplicate groups.
                groupItemList.clear();

                if(array==null || array.size()<=0){

                }else {
                    JSONObject jsonObject=array.getJSONObject(0);
                    String groupId=jsonObject.getString("group_id");
                    String groupName=jsonObject.getString("group_name");
                    String free=jsonObject.getString("free");
                    String use =jsonObject.getString("used");
                    String rest =jsonObject.getString("rest");
                    String title="已使用"+use+"节  剩余"+rest+"节 （每日免费"+free+"节）";
                    coursedetail_title_count.setText(title);
                    coursedetail_title_count.setVisibility(View.VISIBLE);

                    // The local groupId shadows the field, hence the explicit outer reference.
                    // Every successful call resets the selection to the first group, even if the
                    // user picked another.
                    RoomTempActivity.this.groupId=groupId;

                    groupItemList.add(new GroupItem(groupId,groupName));
                    for(int i=1;i<array.size();i++){
                        JSONObject item=array.getJSONObject(i);
                        groupItemList.add(new GroupItem(item.getString("group_id"),item.getString("group_name")));
                    }
                }

                // The selector appears only when there is something to choose. With zero or one
                // group it is hidden.
                if(groupItemList.size()>1){
                    groupTextView.setVisibility(View.VISIBLE);
                }else {
                    groupTextView.setVisibility(View.GONE);
                }
                updateGroup();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {

            }
        });
    }

    /**
     * Compares each group id with the current groupId, so the last matching entry sets the button
     * group and label. With no match, both keep their previous values.
     */
    private void updateGroup(){
        for(GroupItem groupItem:groupItemList){
            if(groupItem.getGroupId().equals(groupId)){
                addTempRoomButton.setGroupId(groupItem.getGroupId());
                groupTextView.setText(groupItem.getGroupName());
            }
        }
    }

    /**
     * Usage info and the room list are requested independently, so either callback may arrive
     * first.
     */
    private void refreshData(){
        updateTempInfo();
        //第一步获取数据
        TempClassUtils tempClassUtils = new TempClassUtils();
        tempClassUtils.getTempClassList(new TempClassUtils.OnTempClassUtilsListener() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                // Ends the pull animation as failed and shows the server message. Unlike
                // reqDataUpdate, errors here are surfaced.
                mSmartRefreshLayout.finishRefresh(false);
                Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResult(List<RoomBean> datas) {
                //展示
                updateData(new TempClassListConverter().convertToEntiy(datas));

                if(SystemUtils.isStudent()){
                    if(datas==null || datas.size()==0){
                        coursedetail_title_count.setText("0/0");
                    }else{
                        int endSize=TempClassUtils.getEndRoomSize(datas);
                        coursedetail_title_count.setText(endSize+"/"+datas.size());
                    }
                }
            }

            @Override
            public void onCheckNew(String tipmsg) {

            }
        });
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        refreshData();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void NewTempClassEvent(NewTempClassEvent newTempClassEvent){
        //展示
        List<RoomBean> roomBeans=newTempClassEvent.getDatas();
        updateData(new TempClassListConverter().convertToEntiy(roomBeans));
    }

    /**
     * Only students ever see the blank image. For teachers the centre tip from updateData covers
     * the empty case.
     */
    private void showBlankImage() {
        if(SystemUtils.isStudent()){
            blankImage.setVisibility(View.VISIBLE);
        }else{
            blankImage.setVisibility(View.GONE);
        }
    }

    private void hidenBlankImage() {
        blankImage.setVisibility(View.GONE);
    }

    private void updateView(){
        // A null adapter, null data or an empty list all count as empty.
        if(adapter==null || adapter.getData()==null|| adapter.getData().size()==0){
            showBlankImage();
        }else {
            hidenBlankImage();
        }
    }

    @Override
    protected void onDestroy() {
        // Must run before super.onDestroy, so no event reaches a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Lets the anonymous listeners above get the activity as a Context without qualifying this.
     */
    private Context getContext(){
        return this;
    }
}
