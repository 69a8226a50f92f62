/*
 * Shows a vertical list of documents, one row per DocumentModule, each with a name and a button
 * that opens or closes it. addDoc turns a module into a DocItem entity of item type 20002 and
 * appends it to the adapter. The button only reports the wanted state to the registered
 * OnDocListViewListener; the row's shown flag changes when updateDoc is called with that document
 * id. Rows hold their DocItem under the field name docitem, which the converter, the adapter and
 * updateDoc must all use.
 */
package com.tortavo.classboardsdk.doclist;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.tortavo.classboardsdk.R;
import com.tortavo.classcommonlib.base.view.BaseLayout;
import com.tortavo.classcommonlib.recycler.DataConverter;
import com.tortavo.classcommonlib.recycler.MultipleItemEntity;
import com.tortavo.classcommonlib.recycler.MultipleViewHolder;
import com.tortavo.classcommonlib.recycler.MutipleRecyclerAdapter;
import com.tortavo.classmainsdk.bean.DocItem;
import com.tortavo.classwhiteboardview.whiteboard.module.DocumentModule;

import java.util.ArrayList;
import java.util.List;

public class DocListView extends BaseLayout {

    private RecyclerView mRecyclerView;
    private List<DocumentModule> documentModuleList = new ArrayList<>();
    private ListAdapter listAdapter;

    public DocListView(Context context) {
        super(context);
    }

    public DocListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DocListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_doclist;
    }

    @Override
    protected void initView() {
        mRecyclerView = bindViewId(R.id.doclist_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(layoutManager);
        // Starts the adapter with whatever the converter returns for null input, without adding
        // any document.
        listAdapter = new ListAdapter(new ListConverter().convert(null));
        mRecyclerView.setAdapter(listAdapter);
    }

    /**
     * Binds each docitem row to the view_doc layout registered for item type 20002; that number
     * must match the type set in ListConverter.getEntity.
     */
    private class ListAdapter extends MutipleRecyclerAdapter {

        public ListAdapter(List<MultipleItemEntity> mData) {
            super(mData);
            addItemType(20002, R.layout.view_doc);
        }

        @Override
        protected void convert(MultipleViewHolder holder, final MultipleItemEntity entity) {
            super.convert(holder, entity);
            final DocItem docItem = entity.getField("docitem");
            // A null or empty name falls back to a fixed whiteboard label.
            if (docItem.getDocName() != null && !"".equals(docItem.getDocName())) {
                holder.setText(R.id.doc_name_tv, docItem.getDocName());
            } else {
                holder.setText(R.id.doc_name_tv, "白板");
            }
            AppCompatImageView iconIv = holder.getView(R.id.doc_icon_iv);
            AppCompatTextView showTv = holder.getView(R.id.show_tv);
            // The button text names the action the next tap asks for: close when the document is
            // shown, open otherwise.
            if (docItem.isShow()) {
                showTv.setText("关闭");
            } else {
                showTv.setText("打开");
            }
            showTv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the opposite of the current flag but leaves the row's flag unchanged,
                    // so the label stays the same until updateDoc toggles it.
                    if (onDocListViewListener != null) {
                        onDocListViewListener.onShow(docItem.isShow() == true ? false : true, docItem);
                    }
                }
            });
        }
    }

    /**
     * Wraps the single module in a list so the converter's list overload yields its entities,
     * which are then appended to the end of the adapter.
     */
    public void addDoc(DocumentModule module) {
        documentModuleList.add(module);
        List<DocumentModule> sigleList = new ArrayList<>();
        sigleList.add(module);
        ArrayList<MultipleItemEntity> list = new ListConverter().convert(sigleList);
        for (MultipleItemEntity entity : list) {
            listAdapter.addData(entity);
        }
    }

    /**
     * Toggles the shown flag of the first row whose document id equals docid and rebinds only that
     * position, which flips its button label. index counts rows in adapter order, so it matches
     * the notified position. An unknown docid changes nothing.
     */
    public void updateDoc(String docid){
        int index = 0;
        for (MultipleItemEntity entity : listAdapter.getData()) {
            DocItem docItem = entity.getField("docitem");
            if (docItem.getDocID().equals(docid)){
                docItem.setShow(docItem.isShow() == true ? false : true);
                listAdapter.notifyItemChanged(index);
                break;
            }
            index++;
        }
    }

    /**
     * Builds adapter entities from modules; only the list overload is used in this view.
     */
    private class ListConverter extends DataConverter {
        @Override
        public ArrayList<MultipleItemEntity> convert() {
            return null;
        }

        public ArrayList<MultipleItemEntity> convert(List<DocumentModule> data) {
            // Null input returns the inherited ENTITES as it is.
            if (data == null) {
                return ENTITES;
            }
            for (DocumentModule module : data) {
                ENTITES.add(getEntity(module));
            }
            return ENTITES;
        }

        private MultipleItemEntity getEntity(DocumentModule module) {
            // Only the name and id are copied from the module into the row's DocItem.
            DocItem docItem = new DocItem();
            docItem.setDocName(module.getDocName());
            docItem.setDocID(module.getDocID());
            return MultipleItemEntity.builder().setItemType(20002)
                    .setField("docitem", docItem).build();
        }
    }

    /**
     * Callback for the open/close button; flag is the state the user asked for, and docItem is the
     * row's own item.
     */
    public interface OnDocListViewListener {
        void onShow(boolean flag, DocItem docItem);
    }

    private OnDocListViewListener onDocListViewListener;

    public void setOnDocListViewListener(OnDocListViewListener listener) {
        this.onDocListViewListener = listener;
    }

}
