/*
 * Supplies view_toptip as its layout and wires the link and close controls in initView.
 * setJsonData then fills in the text and shows the link only when the notice carries a non-empty
 * url. A link click hands the most recently stored url to the listener, and the close button hides
 * the whole view with GONE. The view loads nothing by itself; initData is empty.
 */
package com.tortavo.classcommonlib.toptip;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortavo.classcommonlib.R;
import com.tortavo.classcommonlib.base.view.BaseLayout;

/**
 * The notice pinned at the top of a class: its text, a link when it has one, and a close button.
 * The notice is JSON {"content": text, "url": link}; any other text is shown as it is.
 */
public class TopTipView extends BaseLayout {

    public interface OnTopTipViewListener {
        void onUrlClick(String url);
    }

    private TextView contentView;
    private TextView linkView;
    private OnTopTipViewListener onTopTipViewListener;
    /**
     * Holds the link from the latest setJsonData call. It is null when that notice had no link or
     * was plain text.
     */
    private String url;

    public TopTipView(Context context) {
        super(context);
    }

    public TopTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopTipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_toptip;
    }

    @Override
    protected void initView() {
        contentView = bindViewId(R.id.toptip_content_tv);
        linkView = bindViewId(R.id.toptip_link_tv);
        linkView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onTopTipViewListener != null) {
                    // url is read at click time, so the listener always gets the link of the most
                    // recent notice.
                    onTopTipViewListener.onUrlClick(url);
                }
            }
        });
        bindViewId(R.id.toptip_close_iv).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(GONE);
            }
        });
    }

    @Override
    protected void initData() {
    }

    public void setOnTopTipViewListener(OnTopTipViewListener listener) {
        this.onTopTipViewListener = listener;
    }

    public void setJsonData(long msgId, String json) {
        String content = json;
        // url is cleared first, so a notice without a link, or one that fails to parse, never
        // keeps the previous link.
        url = null;
        try {
            // Any exception, such as text that is not a JSON object, leaves content as the raw
            // text and url as null. If parsing succeeds but there is no "content" key, content
            // becomes null and the text view shows nothing.
            JSONObject tip = JSON.parseObject(json);
            content = tip.getString("content");
            url = tip.getString("url");
        } catch (Exception e) {
            // plain text
        }
        contentView.setText(content);
        // An empty url counts as none. For example, {"content":"Quiz at 3","url":""} shows the
        // text and hides the link.
        linkView.setVisibility(url == null || url.isEmpty() ? GONE : VISIBLE);
    }
}
