/*
 * Lists the downloaded classes of one course and lets the user play them or delete them. show
 * packs the course id and name into the intent, initView reads them back, binds the views and
 * registers with EventBus, and initData posts a request for the class list using id_2. Replies
 * arrive as EventBus events on the main thread. A list reply builds a fresh adapter from the
 * beans, and a delete reply removes the deleted beans from both classBeanList and the adapter. A
 * select-delete mode shows check boxes and the bottom tools, and any delete is posted only after a
 * confirm dialog.
 */
package com.xy.xydownloadviewsdk.activity.downloaded;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortavo.classcommonlib.recycler.MultipleItemEntity;
import com.tortavo.classcommonlib.ui.confirmdialogview.ConfirmBuilder;
import com.tortavo.classcommonlib.ui.confirmdialogview.ConfirmDialog;
import com.xy.xydownloadviewsdk.R;
import com.tortavo.classcommonlib.base.activity.BaseActivity;
import com.xy.xydownloadviewsdk.bean.ClassBean;
import com.xy.xydownloadviewsdk.data.Config;
import com.xy.xydownloadviewsdk.event.DeleteByClassListEvent;
import com.xy.xydownloadviewsdk.event.RequestClassListByCourseIdEvent;
import com.xy.xydownloadviewsdk.event.ResponseClassListByCourseIdEvent;
import com.xy.xydownloadviewsdk.event.ResponseDeleteByClassListEvent;
import com.xy.xydownloadviewsdk.media.MediaUtil;
import com.xy.xydownloadviewsdk.view.SlideRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * name：DownLoadedClassActivity(已下载课程列表)
 */
public class DownLoadedClassActivity extends BaseActivity {
    /** 标题 **/
    private TextView course_name_tv;
    /** 返回按钮 **/
    private AppCompatImageView backView;
    /** 批量删除 **/
    private TextView deleteAll;
    /** 底部工具 **/
    private RelativeLayout bottomTools;
    /** 全选 **/
    private ImageButton selectAllBtn;
    /** 删除选中 **/
    private TextView deleteSelectTv;
    /** 列表 **/
    private SlideRecyclerView recyclerView;
    /** 空白页 **/
    private AppCompatImageView blankImageView;

    /** 课程ID **/
    private String id_2;
    /** 课程名字 **/
    private String name;
    /** 是否是选择删除模式 **/
    private boolean isSelectDelModel = false;
    /** 数据源 **/
    private List<ClassBean> classBeanList = new ArrayList<>();
    /** 适配器 **/
    private DownloadedClassAdapter adapter;

    /**
     * Puts the course id under "id" and the name under "name"; initView reads these same keys, so
     * both places must change together.
     */
    public static void show(Context context, String id, String name) {
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("name", name);
        Intent intent = new Intent(context, DownLoadedClassActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_down_loaded_class;
    }

    @Override
    protected void initView() {
        // Registration lets the two @Subscribe methods below receive replies; it is paired with
        // unregister in onDestroy.
        EventBus.getDefault().register(this);

        //获取传过来的值
        Bundle bundle = getIntent().getExtras();
        // Assumes the activity was started through show, which always puts both keys into the
        // extras.
        id_2 = bundle.getString("id");
        name = bundle.getString("name");

        setStatusBarWhiteMode();

        course_name_tv = findViewById(R.id.course_name_tv);
        course_name_tv.setText(name);

        bottomTools = findViewById(R.id.bottom_tools_rl);
        selectAllBtn = findViewById(R.id.select_all_btn);
        deleteSelectTv = findViewById(R.id.delete_select_iv);
        backView = findViewById(R.id.left_back_arrow_iv);
        deleteAll = findViewById(R.id.delete_all);

        recyclerView = findViewById(R.id.recyclerView);
        // Vertical list, not reversed, so rows keep the order of classBeanList.
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);

        blankImageView = findViewById(R.id.blank_image);

        // Only header and bottom-tool listeners are set here, because the adapter does not exist
        // until the list reply arrives and addEventAdapter runs.
        initEvent();
    }

    private void initEvent() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        deleteAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the list arrives classBeanList is empty, so the loop in updateView never
                // reaches the still-null adapter.
                isSelectDelModel = !isSelectDelModel;
                updateView();
            }
        });

        selectAllBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the button, then copies its new state to every bean; with three beans and
                // the button going from unselected to selected, all three become checked and each
                // row is redrawn.
                selectAllBtn.setSelected(!selectAllBtn.isSelected());
                for (ClassBean classBean : classBeanList) {
                    classBean.setChecked(selectAllBtn.isSelected());
                    adapter.updateStatus(classBean);
                }
            }
        });

        deleteSelectTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Row check boxes write into the same ClassBean objects held in classBeanList,
                // because the converter wraps these references, so scanning the list here finds
                // every box ticked in the rows.
                final List<ClassBean> list = new ArrayList<>();
                for (ClassBean classBean : classBeanList) {
                    if (classBean.isChecked()) {
                        list.add(classBean);
                    }
                }
                // With nothing checked no dialog is shown.
                if (list.size() == 0) {
                    return;
                }

                final ConfirmBuilder confirmBuilder = new ConfirmBuilder()
                        .setConfirmTitle("是否要删除?")
                        .setLeftViewText("取消")
                        .setRightViewText("确定");
                final ConfirmDialog confirmDialog = new ConfirmDialog(DownLoadedClassActivity.this, confirmBuilder);
                confirmDialog.setOnConfirmSelectListener(new ConfirmDialog.OnConfirmSelectListener() {
                    @Override
                    public void onLeftClick() {
                        confirmDialog.dismiss();
                    }

                    @Override
                    public void onRightClick() {
                        // Only posts the request; the list and rows change later, when
                        // ResponseDeleteByIdEvent receives the reply.
                        EventBus.getDefault().post(new DeleteByClassListEvent(list));
                    }
                });
                confirmDialog.show();

            }
        });
    }

    /**
     * Entering or leaving select mode sets showCheck on every bean and clears every check.
     * updateStatus copies only the checked flag, but the redraw also picks up showCheck because
     * the row reads the same bean object.
     */
    private void updateView() {
        if (isSelectDelModel) {
            deleteAll.setText("取消");
            bottomTools.setVisibility(View.VISIBLE);
        } else {
            deleteAll.setText("批量删除");
            bottomTools.setVisibility(View.GONE);
        }

        for (ClassBean classBean : classBeanList) {
            classBean.setShowCheck(isSelectDelModel);
            classBean.setChecked(false);
            adapter.updateStatus(classBean);
        }

        updateBlankView();
    }

    @Override
    protected void initData() {
        // The reply carrying the beans for id_2 is handled in ResponseClassListByCourseIdEvent.
        EventBus.getDefault().post(new RequestClassListByCourseIdEvent(id_2));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void ResponseDeleteByIdEvent(ResponseDeleteByClassListEvent event) {
        // A null or empty reply removes nothing and only refreshes the blank view. removeAll
        // matches beans by equals, while delData matches rows by getId.
        if (event.getList() != null && event.getList().size() > 0) {
            classBeanList.removeAll(event.getList());
            for (ClassBean classBean : event.getList())
                adapter.delData(classBean.getId());
        }
        updateBlankView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void ResponseClassListByCourseIdEvent(ResponseClassListByCourseIdEvent event) {
        // Replaces the data source and builds a new adapter, so the adapter listeners must be
        // attached again through addEventAdapter.
        classBeanList = event.getClassBeanList();
        adapter = new DownloadedClassAdapter(new DownloadedClassConverter().convert(classBeanList));
        recyclerView.setAdapter(adapter);
        addEventAdapter();
        updateBlankView();
    }

    private void addEventAdapter() {
        adapter.setOnDownloadedAdapterListener(new DownloadedClassAdapter.OnDownloadedClassAdapterListener() {
            @Override
            public void onDelete(final ClassBean classBean, int pos) {
                final ConfirmBuilder confirmBuilder = new ConfirmBuilder()
                        .setConfirmTitle("是否要删除?")
                        .setLeftViewText("取消")
                        .setRightViewText("确定");
                final ConfirmDialog confirmDialog = new ConfirmDialog(DownLoadedClassActivity.this, confirmBuilder);
                confirmDialog.setOnConfirmSelectListener(new ConfirmDialog.OnConfirmSelectListener() {
                    @Override
                    public void onLeftClick() {
                        confirmDialog.dismiss();
                    }

                    @Override
                    public void onRightClick() {
                        List<ClassBean> list = new ArrayList<>();
                        list.add(classBean);
                        EventBus.getDefault().post(new DeleteByClassListEvent(list));
                    }
                });
                confirmDialog.show();
            }

            @Override
            public void onClickItem(ClassBean classBean) {
                // Taps on play are ignored in select mode, so choosing rows never starts playback.
                if (isSelectDelModel){
                    return;
                }
                showToast(classBean.getTitle());
                MediaUtil.enterMediaPlay(DownLoadedClassActivity.this, classBean.getId(), Config.filePath);
            }
        });

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Each row is a MultipleItemEntity holding its bean under "classbean", the key the
                // converter sets.
                ClassBean classBean = (ClassBean) ((MultipleItemEntity)adapter.getData().get(position)).getField("classbean");
                if (isSelectDelModel) {
                    return;
                }
                MediaUtil.enterMediaPlay(DownLoadedClassActivity.this, classBean.getId(), Config.filePath);
            }
        });
    }

    private void updateListDataView() {
        adapter = new DownloadedClassAdapter(new DownloadedClassConverter().convert(classBeanList));
        recyclerView.setAdapter(adapter);
        addEventAdapter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void updateBlankView() {
        // Reads the adapter's rows rather than classBeanList; the blank image shows while no
        // adapter exists yet or when it has no rows.
        if (adapter != null && adapter.getData().size() > 0) {
            blankImageView.setVisibility(View.GONE);
        } else {
            blankImageView.setVisibility(View.VISIBLE);
        }
    }
}
