/*
 * Binds each ImageItemModule to a page holder: the item's height is set from the list's width and
 * the image's ratio, the page's DrawView is initialised with the document id, a page id from its
 * position and the whiteboard's key, and Glide loads the image beneath it. The adapter also
 * reaches back into the list through drawViewOf, so refreshes and the laser pen touch only pages
 * that currently have a view; refreshPage instead rebinds a page through notifyItemChanged.
 */
package com.tortavo.classwhiteboardview.whiteboard.scrollimagemodule;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.tortavo.classwhiteboardview.R;
import com.tortavo.classwhiteboardview.doodle.core.DrawPointListener;
import com.tortavo.classwhiteboardview.doodle.module.PointInfo;
import com.tortavo.classwhiteboardview.doodle.view.DrawView;
import com.tortavo.classwhiteboardview.whiteboard.WhiteBoardView;
import com.tortavo.classwhiteboardview.whiteboard.core.OnPagerSelectListener;
import com.tortavo.classwhiteboardview.whiteboard.core.OnViewClickListener;
import com.tortavo.classwhiteboardview.whiteboard.utils.LoadImageUtils;

import java.util.List;

/**
 * The pages of a scrolled document, each its image at the list's width with the page's drawing
 * surface over it. A page shown is reported to the OnPagerSelectListener.
 */
public class RecycleImageAdapter extends RecyclerView.Adapter<RecycleImageAdapter.PageHolder> {
    private final Context context;
    private final WhiteBoardView whiteBoardView;
    /**
     * Used both for its width when sizing pages and to find bound holders by position.
     */
    private final MyTouchRecyclerView recyclerView;
    private final List<ImageItemModule> itemModuleList;
    private OnViewClickListener onViewClickListener;
    private final DrawPointListener drawPointListener;
    private OnPagerSelectListener onPagerSelectListener;

    public RecycleImageAdapter(Context context, WhiteBoardView whiteBoardView, MyTouchRecyclerView recyclerView,
                               List<ImageItemModule> itemModuleList, OnViewClickListener onViewClickListener,
                               DrawPointListener drawPointListener) {
        this.context = context;
        this.whiteBoardView = whiteBoardView;
        this.recyclerView = recyclerView;
        this.itemModuleList = itemModuleList;
        this.onViewClickListener = onViewClickListener;
        this.drawPointListener = drawPointListener;
    }

    static class PageHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;
        final DrawView drawView;

        PageHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.scroll_image);
            drawView = itemView.findViewById(R.id.scroll_draw);
        }
    }

    @NonNull
    @Override
    public PageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PageHolder(LayoutInflater.from(context).inflate(R.layout.item_wb_scrollimage, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PageHolder holder, int position) {
        ImageItemModule module = itemModuleList.get(position);
        // Page ids are one-based: position 0 is page "0001".
        String pageId = LoadImageUtils.getPageId(position + 1);
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        // Integer arithmetic with imageTW as divisor: a list 1000 wide and an 800 by 1200 image
        // give height 1000 * 1200 / 800 = 1500; before the list is laid out its width is 0, which
        // gives height 0.
        params.height = recyclerView.getWidth() * module.getImageTH() / module.getImageTW();
        holder.itemView.setLayoutParams(params);
        holder.drawView.initDrawData(module.getDocId(), pageId, whiteBoardView.getKey());
        holder.drawView.setImageTrueW(module.getImageTW());
        holder.drawView.setImageTrueH(module.getImageTH());
        holder.drawView.setDrawPointListener(drawPointListener);
        holder.drawView.setViewClickListener(onViewClickListener);
        Glide.with(context).load(module.getImageUrl()).into(holder.imageView);
        // Reported on every bind, so a page rebound by notifyItemChanged or notifyDataSetChanged
        // is reported again.
        if (onPagerSelectListener != null) {
            onPagerSelectListener.onPageSelect(module.getDocId(), pageId);
        }
    }

    @Override
    public int getItemCount() {
        return itemModuleList.size();
    }

    public String getDocId() {
        // The id is taken from the first item, so the items are treated as one document; an empty
        // list gives null.
        return itemModuleList.isEmpty() ? null : itemModuleList.get(0).getDocId();
    }

    public List<ImageItemModule> getItemModuleList() {
        return itemModuleList;
    }

    public void setOnPagerSelectListener(OnPagerSelectListener onPagerSelectListener) {
        this.onPagerSelectListener = onPagerSelectListener;
    }

    public void setOnViewClickListener(OnViewClickListener onViewClickListener) {
        this.onViewClickListener = onViewClickListener;
        // Rebinding all pages is what hands the new listener to their drawing surfaces.
        notifyDataSetChanged();
    }

    private DrawView drawViewOf(String pageId) {
        // Page "0003" maps to position 2; a page with no bound holder gives null, and the callers
        // then skip it.
        PageHolder holder = (PageHolder) recyclerView.findViewHolderForAdapterPosition(Integer.parseInt(pageId) - 1);
        return holder == null ? null : holder.drawView;
    }

    public void refreshDrawView(String pageId, String docId) {
        DrawView drawView = drawViewOf(pageId);
        if (drawView != null) {
            drawView.refresh();
        }
    }

    public void refreshPage(String pageId, String docId) {
        // Rebinding re-initialises the page's drawing data and reloads its image; docId is not
        // used.
        notifyItemChanged(Integer.parseInt(pageId) - 1);
    }

    /**
     * On the page the point names; a point at the origin hides the pen.
     */
    public void showLaserPen(PointInfo pointInfo) {
        DrawView drawView = drawViewOf(pointInfo.getPagerId());
        if (drawView != null) {
            drawView.showLaserPen(pointInfo);
        }
    }
}
