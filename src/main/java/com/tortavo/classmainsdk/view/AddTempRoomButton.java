/*
 * Turns the whole layout into a button that asks the server to create a temporary class for the
 * stored group id. The caller sets the group id and, optionally, a listener before any click
 * arrives. On success the listener is told first and then a toast is shown; on error only the
 * error message is shown.
 */
package com.tortavo.classmainsdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.tortavo.classmainsdk.R;
import com.tortavo.classcommonlib.base.view.BaseLayout;
import com.tortavo.classmainsdk.data.ApiUtils;

/**
 * 生成临时房间按钮
 */

public class AddTempRoomButton extends BaseLayout {
    private String groupId;
    private OnAddTempRoomButtonListener onAddTempRoomButtonListener;
    public void setGroupId(String groupId){
        this.groupId=groupId;
    }
    public void setOnAddTempRoomButtonListener(OnAddTempRoomButtonListener onAddTempRoomButtonListener){
        this.onAddTempRoomButtonListener=onAddTempRoomButtonListener;
    }
    public AddTempRoomButton(Context context) {
        super(context);
    }

    public AddTempRoomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AddTempRoomButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.btn_addtemproom;
    }

    @Override
    protected void initData() {
        // The click listener is set on this layout itself, so a tap anywhere on it starts the
        // request.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                addTempRoom();
            }
        });
    }

    private void  addTempRoom(){
        // groupId is passed as it stands, null if setGroupId was never called; repeated taps each
        // send a new request.
        ApiUtils.createTempClass(groupId, new ApiUtils.ApiUtilsListener() {
            @Override
            public void onSuccess(Object object) {
            if (onAddTempRoomButtonListener!=null){
                onAddTempRoomButtonListener.onSuccess();
            }
                showToast("直播创建成功，赶快体验吧～");
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                showToast(errorMsg);
            }
        });
    }
    @Override
    protected void initView() {

    }

    public interface OnAddTempRoomButtonListener{
        void onSuccess();
    }
}
