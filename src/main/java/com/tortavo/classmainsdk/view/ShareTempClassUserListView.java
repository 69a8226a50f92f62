/*
 * Shows a two-column list of saved contacts, each a phone and a name, and persists the list as
 * JSON in XYPreference under phoneListKey plus a caller-supplied suffix. Taps on a row pass that
 * row's phone to a listener. loadData reads and parses the stored JSON and installs a new adapter.
 * addUser and each row's delete icon change the adapter's data and then rewrite the whole stored
 * list. A delete mode, toggled by the header controls, is kept in isShowDel and copied into each
 * item's "delicon" field, which the adapter reads when binding a row; loadData must run before
 * addUser or setShowDel, since both use the adapter it creates.
 */
package com.tortavo.classmainsdk.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortavo.classcommonlib.recycler.MultipleItemEntity;
import com.tortavo.classcommonlib.recycler.MultipleViewHolder;
import com.tortavo.classcommonlib.recycler.MutipleRecyclerAdapter;
import com.tortavo.classcommonlib.utils.storage.XYPreference;
import com.tortavo.classmainsdk.R;
import com.tortavo.classcommonlib.base.view.BaseLayout;
import com.tortavo.classmainsdk.utils.json.JsonUtils;

import java.util.List;

public class ShareTempClassUserListView extends BaseLayout{
    /**
     * Item type for every row; MyAdapter maps it to the item_historysreach layout and addUser tags
     * new entities with it.
     */
    private static final int ITEM_INFO=5000;

    private RecyclerView mRecyclerView;
    private AppCompatImageView deleteIconImage;
    private AppCompatTextView deleteAllText;
    private AppCompatTextView overText;
    private MyAdapter myAdapter;
    private OnShareTempClassUserListView onShareTempClassUserListView;

    /**
     * Base preference key; loadData appends an underscore and a suffix to it, so different
     * suffixes store separate lists.
     */
    public String phoneListKey="phoneListKey";

    /**
     * Current delete mode, copied into the "delicon" field of entities that addUser creates later,
     * so new rows match the rows already shown.
     */
    private boolean isShowDel=false;


    public ShareTempClassUserListView(Context context) {
        super(context);
    }

    public ShareTempClassUserListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShareTempClassUserListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnHistorySearchListViewListener(OnShareTempClassUserListView onHistorySearchListViewListener) {
        this.onShareTempClassUserListView = onHistorySearchListViewListener;
    }

    /**
     * In delete mode the finish and delete-all texts show and the delete icon hides, otherwise the
     * reverse. Each entity's "delicon" flag is updated and its row notified one at a time, so
     * convert runs again and shows or hides that row's delete button.
     */
    public void setShowDel(boolean showDel){
        if(showDel){
            deleteAllText.setVisibility(VISIBLE);
            overText.setVisibility(VISIBLE);
            deleteIconImage.setVisibility(GONE);
        }else{
            deleteAllText.setVisibility(GONE);
            overText.setVisibility(GONE);
            deleteIconImage.setVisibility(VISIBLE);
        }
        isShowDel=showDel;
        int position=0;
        for(MultipleItemEntity entity:myAdapter.getData()){
            entity.setField("delicon",showDel);
            myAdapter.notifyItemChanged(position);
            position++;
        }
    }

    @Override
    protected void initView() {
        deleteIconImage=bindViewId(R.id.delete_icon_image);
        deleteAllText=bindViewId(R.id.delete_all_text);
        overText=bindViewId(R.id.over_text);
        mRecyclerView=bindViewId(R.id.phone_recycler_view);
        // Two columns, scrolling vertically.
        GridLayoutManager gridLayoutManager=new GridLayoutManager(getContext(),2,GridLayoutManager.VERTICAL,false);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        initEvent();
    }

    @Override
    protected void initData() {

    }

    private void initEvent() {
        deleteIconImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setShowDel(true);
            }
        });
        overText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setShowDel(false);
            }
        });
        deleteAllText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                removeAll();


            }
        });

    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_shareuserlist;
    }

    /**
     * Builds a new adapter over the given list and attaches it, so the row click listener has to
     * be attached again each time; the listener reads the tapped entity's "phone" field and passes
     * it on only when a listener is set.
     */
    private void reSetData(List<MultipleItemEntity> list){


        myAdapter=new MyAdapter(list);

        mRecyclerView.setAdapter(myAdapter);
        myAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int i) {
                MultipleItemEntity entity= (MultipleItemEntity) adapter.getData().get(i);
                String phone=(String)entity.getField("phone");
                if(onShareTempClassUserListView!=null){
                    onShareTempClassUserListView.onItemClick(phone);
                }
            }
        });
    }

    /**
     * Clears the shown list by installing an adapter built from null, then deletes the stored
     * entry under the current key.
     */
    private void removeAll(){
        reSetData(null);
        XYPreference.removeAppProfile(phoneListKey);
    }

    /**
     * The suffix is appended to the current key, so with the default key loadData("abc") reads
     * "phoneListKey_abc", and a second call would extend that key again. A missing or empty stored
     * string leaves the list null instead of being parsed.
     */
    public void loadData(String tempKey){
        phoneListKey=phoneListKey+"_"+tempKey;
        String phoneListStore=XYPreference.getCustomAppProfile(phoneListKey);
        List<MultipleItemEntity> entities=null;
        if(!TextUtils.isEmpty(phoneListStore)){
            entities= JsonUtils.getInstance().parsePhoneJson(phoneListStore);
        }
        reSetData(entities);
    }

    /**
     * Empty or null phones are ignored, and a phone already in the list is not added again, so
     * addUser rewrites the store only when a row is really added.
     */
    public void addUser(String phone,String name){
        if(TextUtils.isEmpty(phone))return;
        MultipleItemEntity itemEntity=MultipleItemEntity.builder()
                .setField("phone",phone)
                .setField("name",name)
                .setField("delicon",isShowDel)
                .setItemType(ITEM_INFO)
                .build();
        if(!isExist(myAdapter.getData(),phone)){
            myAdapter.addData(itemEntity);
            updateStoreData();
        }

    }

    /**
     * Serializes the adapter's entire current list and overwrites the stored entry, so it has to
     * follow each change to the data.
     */
    private void updateStoreData(){
        List<MultipleItemEntity> list=myAdapter.getData();
        String str=JsonUtils.getInstance().pasePhoneEntityList(list);
        XYPreference.addCustomAppProfile(phoneListKey,str);
    }

    /**
     * Linear scan comparing phone strings with equals; phone is non-null here because addUser
     * rejects empty values first.
     */
    private boolean isExist(List<MultipleItemEntity> list,String phone){
       for(MultipleItemEntity entity:list){
           String s=(String)entity.getField("phone");
          if(phone.equals(s))return true;
       }
       return false;

    }

    public class MyAdapter extends MutipleRecyclerAdapter{

        public MyAdapter(List<MultipleItemEntity> data) {
            super(data);
            this.addItemType(ITEM_INFO, R.layout.item_historysreach);
        }

        @Override
        protected void convert(MultipleViewHolder helper, final MultipleItemEntity item) {
            super.convert(helper, item);
            String name= (String) item.getField("name");
            String phone= (String) item.getField("phone");
            helper.setText(R.id.history_val_tv,phone);

            helper.setText(R.id.history_name_tv,name);
            boolean isShow= (boolean) item.getField("delicon");
            AppCompatImageView appCompatImageView=helper.getView(R.id.delete_iv);
            if(isShow){
                appCompatImageView.setVisibility(VISIBLE);
            }else{
                appCompatImageView.setVisibility(GONE);
            }

            appCompatImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Finds the entity by identity in the current data instead of trusting a
                    // position captured at bind time, since earlier removals shift the indexes.
                    List<MultipleItemEntity> list=getData();
                    for(int i=0;i<list.size();i++){
                        MultipleItemEntity entity=list.get(i);
                       if(entity==item){
                          remove(i);
                          //进行存储
                           updateStoreData();
                           return;
                       }
                    }

                }
            });

        }
    }



    public interface OnShareTempClassUserListView {
        void onItemClick(String phone);
    }

}
