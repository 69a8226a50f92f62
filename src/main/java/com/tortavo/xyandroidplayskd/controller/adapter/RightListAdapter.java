/*
 * Binds one row per VideoBean of the list and marks the row at videosIndex as selected, sending
 * taps to OnItemClickListener with the row's current position. The list is stored as given, so
 * after changing it the host must call a notify method. setVideosIndex redraws every row, so both
 * the old and the new selected row update.
 */
package com.tortavo.xyandroidplayskd.controller.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortavo.xyandroidplayskd.R;
import com.tortavo.xyandroidplayskd.bean.VideoBean;
import com.tortavo.xyandroidplayskd.utils.VideoPlayerUtils;

import java.util.List;

/**
 * The items of the timeline, one row each with its number and length; the one playing is
 * selected, and a tap asks to play another.
 */
public class RightListAdapter extends RecyclerView.Adapter<RightListAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final Context context;
    private final List<VideoBean> videoBeans;
    private OnItemClickListener onItemClickListener;
    /**
     * Starts at 0, so the first row is selected until setVideosIndex says otherwise; an index
     * outside the list selects no row.
     */
    private int videosIndex;

    public RightListAdapter(Context context, List<VideoBean> videoBeans) {
        this.context = context;
        this.videoBeans = videoBeans;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setVideosIndex(int index) {
        videosIndex = index;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_video_list, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        VideoBean videoBean = videoBeans.get(position);
        // Rows are numbered from 1, so position 0 shows as segment 1, followed by the item's
        // length formatted from milliseconds.
        holder.name.setText("第" + (position + 1) + "段  " + VideoPlayerUtils.formatTime(videoBean.getDuration()));
        holder.name.setSelected(position == videosIndex);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition is read at tap time rather than using the bound position, so
                // the index stays right after rows have moved.
                onItemClickListener.onItemClick(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return videoBeans.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.tv_video_name);
        }
    }
}
