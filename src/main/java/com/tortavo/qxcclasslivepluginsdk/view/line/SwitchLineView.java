/*
 * Lists media lines in a vertical RecyclerView and lets the user pick one. initData wraps each
 * Line in a MultipleItemEntity of item type 30004 under the key "item" and appends it to the
 * adapter. Tapping a row's name goes through OnAdapterListener to the handler set in init. That
 * handler ignores an already selected line, clears every selected flag, selects the tapped line,
 * stores its key with XYPreference and then reports it through onLineClick. On each bind the
 * adapter colours selected rows differently from the others.
 */
package com.tortavo.qxcclasslivepluginsdk.view.line;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.tortavo.classcommonlib.lines.Line;
import com.tortavo.classcommonlib.recycler.MultipleItemEntity;
import com.tortavo.classcommonlib.recycler.MultipleViewHolder;
import com.tortavo.classcommonlib.recycler.MutipleRecyclerAdapter;
import com.tortavo.classcommonlib.ui.AnimationView;
import com.tortavo.classcommonlib.utils.storage.XYPreference;
import com.tortavo.qxcclasslivepluginsdk.R;

import java.util.List;

public class SwitchLineView extends AnimationView {

    private RecyclerView recyclerView;
    private SwitchLineView.Adapter adapter;

    //回调
    private SwitchLineView.OnSwitchLineViewListener onSwitchLineViewListener;
    public void setOnSwitchLineViewListener(OnSwitchLineViewListener onSwitchLineViewListener) {
        this.onSwitchLineViewListener = onSwitchLineViewListener;
    }

    public SwitchLineView(Context context) {
        super(context);
        init(context);
    }

    public SwitchLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SwitchLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_switch_line, this);
        recyclerView = (RecyclerView) findViewById(R.id.switchline_recycler);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // The adapter starts with null data; rows come only from initData.
        adapter = new Adapter(null);
        recyclerView.setAdapter(adapter);

        adapter.setOnAdapterListener(new OnAdapterListener() {
            @Override
            public void itemClick(Line lineBean, int position) {
                // Tapping the selected line does nothing: there is no redraw, no preference write
                // and no callback.
                if (lineBean.isSelect())
                    return;
                // 设置选中
                reSetData();
                lineBean.setSelect(true);
                adapter.notifyItemChanged(position);

                // The key is stored before the listener runs, so a listener that reads the
                // preference sees the new line.
                XYPreference.setSelectMediaLine(lineBean.getKey());

                if (onSwitchLineViewListener != null){
                    onSwitchLineViewListener.onLineClick(lineBean);
                }
            }
        });
    }

    /**
     * Walks the adapter data in order, so position matches the adapter index. Each selected line
     * is unselected and only its row is redrawn. The cast assumes every entity holds a Line under
     * "item", as initData builds them.
     */
    private void reSetData() {
        int position =0;
        for (MultipleItemEntity entity : adapter.getData()) {
            Line line = (Line)entity.getField("item");
            if (line.isSelect()){
                line.setSelect(false);
                adapter.notifyItemChanged(position);
            }
            position++;
        }
    }

    /**
     * Entries are appended, not replaced, so calling this twice lists each line twice. Selection
     * flags are taken from the Line objects as passed in.
     */
    public void initData(List<Line> mediaLineBeans){
        for (Line lineBean : mediaLineBeans) {
            final MultipleItemEntity entity = MultipleItemEntity.builder()
                    .setItemType(30004)
                    .setField("item",lineBean)
                    .build();
            adapter.addData(entity);
        }
    }


    /**
     * 适配器
     */
    public class Adapter extends MutipleRecyclerAdapter {

        public void setOnAdapterListener(OnAdapterListener onAdapterListener) {
            this.onAdapterListener = onAdapterListener;
        }

        private OnAdapterListener onAdapterListener;

        public Adapter(List<MultipleItemEntity> data) {
            super(data);
            // Item type 30004 ties the entities built in initData to item_switchline, so the two
            // constants must stay equal.
            addItemType(30004, R.layout.item_switchline);
        }

        @Override
        protected void convert(final MultipleViewHolder helper, MultipleItemEntity item) {
            final Line lineBean = (Line) item.getField("item");

            AppCompatTextView lineNameTv = (AppCompatTextView) helper.getView(R.id.linename_tv);
            lineNameTv.setText(lineBean.getTitle());

            // Because reSetData and the click handler notify the changed positions, this runs
            // again for both the old and the new selection, so the colours follow the flags.
            if (lineBean.isSelect()){
                lineNameTv.setTextColor(Color.parseColor("#50E3C2"));
            }else {
                lineNameTv.setTextColor(Color.parseColor("#ffffff"));
            }

            lineNameTv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onAdapterListener != null){
                        // The position is read at click time through getAdapterPosition rather
                        // than captured at bind time, so it stays correct after items shift.
                        onAdapterListener.itemClick(lineBean,helper.getAdapterPosition());
                    }
                }
            });

        }

    }

    public interface OnAdapterListener{
        void itemClick(Line lineBean,int position);
    }


    /**
     * 回调
     */
    public interface OnSwitchLineViewListener{
        void onLineClick(Line lineBean);
    }
}
