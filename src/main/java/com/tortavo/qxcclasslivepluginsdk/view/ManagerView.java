/*
 * Builds a manager control panel from the view_manager layout and turns presses on its buttons and
 * switches into calls on three listener interfaces. Eight boolean fields hold the panel's state.
 * updateView repaints labels, selection and switch checks from those fields, and each setter
 * changes a field and then calls updateView. The all-mic, hand-up, graffiti, chat, danmu and
 * mirror controls flip their own field before notifying. Camera and mic presses only report the
 * requested value and wait for the host to call a setter. setBigLive, showUserManagerMini and
 * isShowMeishu choose which buttons are visible.
 */
package com.tortavo.qxcclasslivepluginsdk.view;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.tortavo.classcommonlib.ui.AnimationView;
import com.tortavo.qxcclasslivepluginsdk.R;

public class ManagerView extends AnimationView {

    /**
     * Camera, mic, chat, danmu and all-mic start on; hand-up, graffiti and mirror start off.
     * updateView reads every one of these except isOpenMeishu.
     */
    private boolean isOpenCamera = true;
    private boolean isOpenMic = true;
    private boolean isOpenChat = true;
    private boolean isOpenDanmu = true;
    private boolean isAllowAllMic = true;
    private boolean isHandUp = false;
    private boolean isOpenGraffitti = false;
    private boolean isOpenMeishu = false;

    private AppCompatButton docManagerButton;
    private AppCompatButton switchCameraButton;
    private AppCompatButton switchMicButton;
    private AppCompatButton switchToWbButton;
    private AppCompatButton resetVideoButton;
    private Switch switchChat;
    private Switch switchDanmu;
    private AppCompatButton userManageButton;
    private AppCompatButton userManagerForMiniButton;
    private AppCompatButton switchAllMicButton;
    private AppCompatButton linesSwitchButton;
    private AppCompatButton handUpBtn;
    private AppCompatButton graffitiBtn;
    private AppCompatButton meishuBtn;

    /**
     * The user-manage, line-switch, hand-up, graffiti, all-mic and mirror handlers check for a
     * null listener. The doc, camera, mic, whiteboard, reset, chat and danmu handlers call
     * onManagerViewListener directly, so it must be set before those controls can be used.
     */
    private OnManagerViewListener onManagerViewListener;
    private OnUserManageViewListener onUserManageViewListener;
    private OnMeishuListener onMeishuListener;

    public void setOnMeishuListener(OnMeishuListener onMeishuListener) {
        this.onMeishuListener = onMeishuListener;
    }

    public boolean isOpenCamera() {
        return isOpenCamera;
    }

    public boolean isOpenMic() {
        return isOpenMic;
    }

    public ManagerView(Context context) {
        super(context);
        init(context);
    }

    public ManagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ManagerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setOnManagerViewListener(OnManagerViewListener onManagerViewListener) {
        this.onManagerViewListener = onManagerViewListener;
    }

    public void setOnUserManageViewListener(OnUserManageViewListener onUserManageViewListener) {
        this.onUserManageViewListener = onUserManageViewListener;
    }

    /**
     * Inflates the layout into this view and binds the children. updateView runs before initEvent,
     * so its setChecked calls on the two switches happen while no change listener is attached, and
     * the initial state does not reach onSwitchChatClick or onSwitchDanmuClick.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_manager, this);

        docManagerButton = findViewById(R.id.doc_manager_btn);
        switchCameraButton = findViewById(R.id.switch_camera_btn);
        switchMicButton = findViewById(R.id.switch_mic_btn);
        switchToWbButton = findViewById(R.id.switch_to_wb_btn);
        resetVideoButton = findViewById(R.id.reset_video_pos_btn);
        switchChat = findViewById(R.id.switch_chat);
        switchDanmu = findViewById(R.id.switch_danmu);
        userManageButton = findViewById(R.id.user_manager_btn);
        userManagerForMiniButton = findViewById(R.id.user_manager_btn1);
        switchAllMicButton = findViewById(R.id.switch_all_mic_btn);
        linesSwitchButton = findViewById(R.id.lines_switch_btn);
        handUpBtn = findViewById(R.id.open_handup_btn);
        graffitiBtn = findViewById(R.id.graffiti_btn);
        meishuBtn = findViewById(R.id.open_meishubao);
        updateView();
        initEvent();
    }

    /**
     * Used by the host to confirm the camera state, because a camera press leaves isOpenCamera
     * unchanged.
     */
    public void setIsOpenCamera(boolean isOpenCamera) {
        this.isOpenCamera = isOpenCamera;
        updateView();
    }

    public void setIsOpenMic(boolean isOpenMic) {
        this.isOpenMic = isOpenMic;
        updateView();
    }

    /**
     * Also called by the hand-up handler after it has notified the listener.
     */
    public void setIsHandUp(boolean isHandUp) {
        this.isHandUp = isHandUp;
        updateView();
    }
    public void isShowMeishu(boolean isShow) {
        // Only visibility changes here; the null check covers a layout that has no open_meishubao
        // view.
        if (meishuBtn != null) {
            meishuBtn.setVisibility(isShow ? VISIBLE : GONE);
        }
    }

    /**
     * Each label names the action a press would take. For example, with isOpenCamera true the
     * camera button is selected and shows the close-camera text.
     */
    private void updateView() {
        switchCameraButton.setSelected(isOpenCamera);
        switchMicButton.setSelected(isOpenMic);

        if (isOpenCamera) {
            switchCameraButton.setText("关闭摄像头");
        } else {
            switchCameraButton.setText("打开摄像头");
        }

        if (isOpenMic) {
            switchMicButton.setText("关闭麦克风");
        } else {
            switchMicButton.setText("打开麦克风");
        }

        if (isAllowAllMic) {
            switchAllMicButton.setText("全体静音");
        } else {
            switchAllMicButton.setText("自由发言");
        }

        if (isHandUp) {
            handUpBtn.setText("关闭举手");
        } else {
            handUpBtn.setText("开启举手");
        }

        // The chat mapping is inverted: checked means chat is off. This matches setChatEnable and
        // the !isChecked sent to onSwitchChatClick. For danmu, checked means on.
        switchChat.setChecked(!isOpenChat);
        switchDanmu.setChecked(isOpenDanmu);

        if (isOpenGraffitti) {
            graffitiBtn.setText("关闭涂鸦板");
        } else {
            graffitiBtn.setText("打开涂鸦板");
        }

    }

    private void initEvent() {
        docManagerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onManagerViewListener.onDocManagerButtonClick();
            }
        });

        switchCameraButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the opposite of the current state as a request; the field and label stay
                // as they are until setIsOpenCamera or isOpenCamera(boolean) is called.
                onManagerViewListener.onSwitchCameraButtonClick(!isOpenCamera);
            }
        });

        switchMicButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same request pattern as the camera button, confirmed through setIsOpenMic or
                // isOpenAudio.
                onManagerViewListener.onSwitchMicButtonClick(!isOpenMic);
            }
        });


        switchToWbButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onManagerViewListener.onSwitchToWbButtonClick();
            }
        });
        resetVideoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onManagerViewListener.onResetVideoButtonClick();
            }
        });

        switchChat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The field is flipped rather than set from isChecked, so it stays correct only
                // while each check change fires this once. Example: with chat open and the switch
                // unchecked, checking it gives isOpenChat false and sends false.
                isOpenChat = !isOpenChat;
                onManagerViewListener.onSwitchChatClick(!isChecked);
            }
        });
        switchDanmu.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same flip as chat, but isChecked is passed straight through because checked
                // means danmu on.
                isOpenDanmu = !isOpenDanmu;
                onManagerViewListener.onSwitchDanmuClick(isChecked);
            }
        });

        userManageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onUserManageViewListener != null) {
                    onUserManageViewListener.onUserManagerButtonClick();
                }
            }
        });

        userManagerForMiniButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onUserManageViewListener != null) {
                    onUserManageViewListener.onUserManagerButtonClick();
                }
            }
        });

        switchAllMicButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Flips first so the listener gets the new value, then sets the label here
                // directly instead of going through updateView.
                isAllowAllMic = !isAllowAllMic;
                if (onManagerViewListener != null) {
                    onManagerViewListener.onSwitchAllMicClick(isAllowAllMic);
                }
                if (isAllowAllMic) {
                    switchAllMicButton.setText("全体静音");
                } else {
                    switchAllMicButton.setText("自由发言");
                }

            }
        });

        linesSwitchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onManagerViewListener != null) {
                    onManagerViewListener.onLineSwitchClick();
                }
            }
        });

        handUpBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onManagerViewListener != null) {
                    // Reports the new value !isHandUp before the field changes; setIsHandUp then
                    // flips it and repaints the label.
                    onManagerViewListener.onHandUpBtnClick(!isHandUp);
                }
                setIsHandUp(!isHandUp);
            }
        });

        graffitiBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onManagerViewListener != null) {
                    // The flip happens only when a listener exists, so without one a press changes
                    // nothing. isOpenGraffitti(boolean) then writes the same value back and calls
                    // updateView to refresh the label.
                    isOpenGraffitti = !isOpenGraffitti;
                    onManagerViewListener.onGraffitti(isOpenGraffitti);
                    isOpenGraffitti(isOpenGraffitti);
                }
            }
        });

        meishuBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label is chosen from the state after the flip and set here, because
                // updateView never touches this button.
                isOpenMeishu = !isOpenMeishu;
                if (isOpenMeishu) {
                    meishuBtn.setText("打开镜像");
                } else {
                    meishuBtn.setText("关闭镜像");
                }
                if (onMeishuListener != null) {
                    onMeishuListener.onOpen(isOpenMeishu);
                }
            }
        });
    }

    /**
     * Boolean arguments carry the new or requested state as computed in the click handlers.
     */
    public interface OnManagerViewListener {
        void onDocManagerButtonClick();

        void onSwitchCameraButtonClick(boolean isOpen);

        void onSwitchMicButtonClick(boolean isOpen);

        void onSwitchToWbButtonClick();

        void onResetVideoButtonClick();

        void onSwitchChatClick(boolean show);

        void onSwitchDanmuClick(boolean show);

        void onSwitchAllMicClick(boolean isAllow);

        void onLineSwitchClick();

        void onHandUpBtnClick(boolean open);

        void onGraffitti(boolean open);

    }

    public interface OnMeishuListener {
        void onOpen(boolean open);
    }

    public interface OnUserManageViewListener {
        void onUserManagerButtonClick();
    }

    /**
     * Passing true leaves the switch unchecked. If the check state actually changes, the switch's
     * change listener runs, flipping isOpenChat and calling onSwitchChatClick.
     */
    public void setChatEnable(boolean isEnable) {
        switchChat.setChecked(!isEnable);
    }

    /**
     * Shows user management, line switch and graffiti, and hides video reset and all-mic.
     */
    public void setBigLive() {
        userManageButton.setVisibility(VISIBLE);
        resetVideoButton.setVisibility(GONE);
        switchAllMicButton.setVisibility(GONE);
        linesSwitchButton.setVisibility(VISIBLE);
        graffitiBtn.setVisibility(VISIBLE);
    }

    public void showUserManagerMini() {
        userManagerForMiniButton.setVisibility(VISIBLE);
        handUpBtn.setVisibility(VISIBLE);
    }

    /**
     * Same effect as setIsOpenMic.
     */
    public void isOpenAudio(boolean isOpen) {
        isOpenMic = isOpen;
        updateView();
    }

    public void isOpenCamera(boolean isOpen) {
        isOpenCamera = isOpen;
        updateView();
    }

    public void isOpenGraffitti(boolean isOpen) {
        isOpenGraffitti = isOpen;
        updateView();
    }


    /**
     * Updates only the field and the label, without calling the listener, so a value set by the
     * host is not echoed back as a press.
     */
    public void setallMicAllow(boolean isAllow) {
        isAllowAllMic = isAllow;
        if (isAllowAllMic) {
            switchAllMicButton.setText("全体静音");
        } else {
            switchAllMicButton.setText("自由发言");
        }
    }


    public void isOnlyShowStuTools() {
    }
}
