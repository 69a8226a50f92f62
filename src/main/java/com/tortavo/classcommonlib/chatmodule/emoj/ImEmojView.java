/*
 * Builds the emoji panel from a list of groups: init() makes one image tab per group and opens the
 * first, and a tab click calls showGroup(), which refills the seven-column grid with that group's
 * emoji, each wrapped as a list entity under the key "emoj". A tap on a grid cell reads that
 * entity back and hands its emoji to the menu listener, while the delete image and the send text
 * report to their own listeners. The tab bar and the adapter exist only once initView() has run,
 * so init() must come after it.
 */
package com.tortavo.classcommonlib.chatmodule.emoj;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortavo.classcommonlib.R;
import com.tortavo.classcommonlib.barragemodule.Constant;
import com.tortavo.classcommonlib.barragemodule.utils.AssetsUtil;
import com.tortavo.classcommonlib.base.view.BaseLayout;
import com.tortavo.classcommonlib.chatmodule.emoj.module.ChatEmojGroupModel;
import com.tortavo.classcommonlib.chatmodule.emoj.module.EmojModle;
import com.tortavo.classcommonlib.recycler.MultipleItemEntity;
import com.tortavo.classcommonlib.recycler.MultipleViewHolder;
import com.tortavo.classcommonlib.recycler.MutipleRecyclerAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The emoji panel: a grid of the chosen group's emoji, and below it a tab per group, a delete
 * key and a send key.
 */
public class ImEmojView extends BaseLayout {

    /**
     * Receives the emoji tapped in the grid and taps on the delete key; when no listener is set,
     * both taps are ignored.
     */
    public interface ImeEmojMenuListener {
        void onExpressionClicked(EmojModle emotion);

        void onDeleteImageClicked();
    }

    public interface OnSendEmojListener {
        void onSendEmoj();
    }

    /**
     * Item type tag shared by showGroup(), which stamps it on every entity, and EmojAdapter, which
     * maps it to the cell layout; the two must stay equal or the cells have no layout.
     */
    private static final int TYPE_EMOJ = 30020;

    private EmojAdapter adapter;
    private LinearLayout tabBar;
    private ImeEmojMenuListener imeEmojMenuListener;
    private OnSendEmojListener onSendEmojListener;

    public ImEmojView(Context context) {
        super(context);
    }

    public ImEmojView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImEmojView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_imemoj;
    }

    @Override
    protected void initView() {
        RecyclerView grid = bindViewId(R.id.emoj_grid_rv);
        // Seven emoji per row; a group of 20 fills two full rows and six cells of a third.
        grid.setLayoutManager(new GridLayoutManager(getContext(), 7));
        adapter = new EmojAdapter();
        grid.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter a, View view, int position) {
                if (imeEmojMenuListener != null) {
                    // The position indexes the adapter's current data, which showGroup() filled
                    // with entities holding the emoji under "emoj".
                    imeEmojMenuListener.onExpressionClicked(adapter.getData().get(position).<EmojModle>getField("emoj"));
                }
            }
        });
        tabBar = bindViewId(R.id.emoj_tab_ll);
        bindViewId(R.id.emoj_delete_iv).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imeEmojMenuListener != null) {
                    imeEmojMenuListener.onDeleteImageClicked();
                }
            }
        });
        bindViewId(R.id.emoj_send_tv).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSendEmojListener != null) {
                    onSendEmojListener.onSendEmoj();
                }
            }
        });
    }

    @Override
    protected void initData() {
    }

    /** Shows the groups as tabs, the first one open. */
    public void init(List<ChatEmojGroupModel> groups) {
        // Clearing first keeps a second call to init() from adding a second set of tabs beside the
        // old ones.
        tabBar.removeAllViews();
        for (final ChatEmojGroupModel group : groups) {
            ImageView tab = new ImageView(getContext());
            // The group id serves directly as the drawable resource id of the tab icon.
            tab.setImageResource(group.getGroupId());
            tab.setContentDescription(group.getGroupText());
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showGroup(group);
                }
            });
            // Each tab has a fixed width from the emoj_tab_size dimension and the full height of
            // the bar.
            tabBar.addView(tab, new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.emoj_tab_size), LinearLayout.LayoutParams.MATCH_PARENT));
        }
        // With an empty list the tabs are gone, but the grid keeps whatever group it showed
        // before.
        if (!groups.isEmpty()) {
            showGroup(groups.get(0));
        }
    }

    /**
     * Wraps every emoji of the group in a list entity and replaces the adapter's data, so the
     * previous group's cells disappear.
     */
    private void showGroup(ChatEmojGroupModel group) {
        List<MultipleItemEntity> rows = new ArrayList<>();
        for (EmojModle emoj : group.getGroupEmojList()) {
            rows.add(MultipleItemEntity.builder().setItemType(TYPE_EMOJ).setField("emoj", emoj).build());
        }
        adapter.replaceData(rows);
    }

    public void setTabBarVisibility(boolean visible) {
        // INVISIBLE rather than GONE, so the bar keeps its space and the layout does not shift.
        tabBar.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    public void setImEmojnMenuListener(ImeEmojMenuListener listener) {
        this.imeEmojMenuListener = listener;
    }

    public void setOnSendEmojListener(OnSendEmojListener listener) {
        this.onSendEmojListener = listener;
    }

    private static class EmojAdapter extends MutipleRecyclerAdapter {

        EmojAdapter() {
            // Starts with no data; rows arrive only through showGroup().
            super(null);
            addItemType(TYPE_EMOJ, R.layout.item_emoj);
        }

        @Override
        protected void convert(MultipleViewHolder holder, MultipleItemEntity entity) {
            EmojModle emoj = entity.getField("emoj");
            ImageView icon = holder.getView(R.id.emoj_iv);
            try {
                // The picture is read from the assets folder named by Constant.FACE_LIST, with the
                // emoji's icon name as the file name.
                icon.setImageDrawable(AssetsUtil.getEmojDrawable(mContext, Constant.FACE_LIST + "/" + emoj.getEmojIconName()));
            } catch (IOException e) {
                // A missing or unreadable file leaves the cell blank instead of failing the whole
                // bind.
                icon.setImageDrawable(null);
            }
            icon.setContentDescription(emoj.getEmojiText());
        }
    }
}
