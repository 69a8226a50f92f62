/*
 * Shows the signed-in user's avatar, nickname, sex, birthday and phone as setting rows and lets
 * the user change each one. initView binds the rows, takes the cached UserInfo from
 * UserInfoManager and wires the click handlers, then initData and updateView fill the rows from
 * that object. Sex and birthday changes are posted straight to the server. The avatar is first
 * uploaded as a file, and the url that comes back is then posted in a second request, while
 * nickname and phone are edited in separate screens. Each successful change asks UserInfoManager
 * to refresh, and the rows are redrawn after that refresh and on every onResume.
 */
package com.tortavo.classmainsdk.activity.mine.userinfo;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;

import com.tortavo.classcommonlib.api.Api;
import com.tortavo.classcommonlib.net.RestClient;
import com.tortavo.classcommonlib.net.UploadUtils;
import com.tortavo.classcommonlib.net.calback.IError;
import com.tortavo.classcommonlib.net.calback.IFailure;
import com.tortavo.classcommonlib.net.calback.ISuccess;
import com.tortavo.classcommonlib.ui.date.DatePickerDialog;
import com.tortavo.classcommonlib.ui.photo.PhotoHandler;
import com.tortavo.classcommonlib.ui.sex.SexHandler;
import com.tortavo.classcommonlib.utils.statusbar.StatusBarUtil;
import com.tortavo.classmainsdk.R;
import com.tortavo.classmainsdk.activity.mine.changephone.ChangePhoneActivity;
import com.tortavo.classmainsdk.activity.mine.setvalue.SetValueActivity;
import com.tortavo.classcommonlib.base.activity.BaseActivity;
import com.tortavo.classmainsdk.bean.UserInfo;
import com.tortavo.classmainsdk.data.UserInfoManager;
import com.tortavo.classmainsdk.utils.LoadingUtils;
import com.tortavo.classmainsdk.utils.StringUtils;
import com.tortavo.xyandroidplayskd.api.ResponseParse;
import com.tortavo.classmainsdk.view.ItemSettingsImgArrowView;
import com.tortavo.classmainsdk.view.ItemSettingsValueArrowView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UserInfoActivity extends BaseActivity {
    /**
     * 用户头像设置
     */
    private ItemSettingsImgArrowView userHeaderItem;
    /**
     * 昵称设置
     */
    private ItemSettingsValueArrowView nickItem;
    /**
     * 性别设置
     */
    private ItemSettingsValueArrowView sexItem;
    /**
     * 生日设置
     */
    private ItemSettingsValueArrowView birthdayItem;
    /**
     * 电话设置
     */
    private ItemSettingsValueArrowView phoneItem;
    /**
     * Created in initView. Its listener, set in initEvent, passes the chosen image path to
     * uploadImg, and onActivityResult forwards activity results to it.
     */
    private PhotoHandler photoHandler;
    private AppCompatImageView backArrowImageView;
    /**
     * Reference taken once in initView. initData, updateView and the nickname click all read this
     * same object, while showDateDialog asks UserInfoManager again each time.
     */
    private UserInfo userInfo;

    /**
     * Launches the screen with a plain explicit intent and no extras, since every value shown
     * comes from UserInfoManager.
     */
    public static void show(Context context) {
        Intent intent = new Intent(context, UserInfoActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_userinfo;
    }

    @Override
    protected void initView() {
        photoHandler = PhotoHandler.create();
        StatusBarUtil.setStatusBarColor(this,R.color.top_color);
        StatusBarUtil.setImmersiveStatusBar(this,true);
        userHeaderItem = (ItemSettingsImgArrowView) findViewById(R.id.userHeaderItem);
        nickItem = (ItemSettingsValueArrowView) findViewById(R.id.nickItem);
        sexItem = (ItemSettingsValueArrowView) findViewById(R.id.sexItem);
        birthdayItem = (ItemSettingsValueArrowView) findViewById(R.id.birthdayItem);
        phoneItem = (ItemSettingsValueArrowView) findViewById(R.id.phoneItem);
        backArrowImageView = (AppCompatImageView) findViewById(R.id.back_arrow_iv);
        // initData and updateView dereference this without a null check, so the manager must
        // already hold a user when the screen opens.
        userInfo = UserInfoManager.getInstance().getUserInfo();
        // Called last because it attaches listeners to the views bound above and to the
        // photoHandler created at the top; running it earlier would hit null fields.
        initEvent();

    }

    @Override
    protected void initData() {
        // Relies on the views and userInfo set in initView. An empty head image url falls back to
        // the bundled default portrait instead of loading a url.
        if (StringUtils.isEmpty(userInfo.getHeadImg())) {
            userHeaderItem.setImgResid(R.drawable.kpc_default_head_portrait_icon);
        } else {
            userHeaderItem.setImgUrl(userInfo.getHeadImg());
        }
        nickItem.setName("昵称");
        nickItem.setValue(userInfo.getNick());
        sexItem.setName("性别");
        // Any user for whom isMale() is false is shown as 女, so the row has only these two values.
        if (userInfo.isMale()){
            sexItem.setValue("男");
        }else {
            sexItem.setValue("女");
        }
        birthdayItem.setName("生日");
        birthdayItem.setValue(userInfo.getDate());
        phoneItem.setName("手机");
        phoneItem.setValue(userInfo.getPhone());
    }

    private void initEvent() {
        backArrowImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        userHeaderItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                photoHandler.show(UserInfoActivity.this);
            }
        });
        sexItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SexHandler.create().show(UserInfoActivity.this, new SexHandler.OnSexHandlerListener() {
                    @Override
                    public void onSexSelect(int sexSelect) {
                        changeSex(sexSelect);
                    }
                });
            }
        });
        nickItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current nickname is passed as the starting value. No result comes back to
                // this activity; the new nickname appears when onResume redraws the rows.
                SetValueActivity.show(UserInfoActivity.this,userInfo.getNick());
            }
        });
        photoHandler.setOnPhotoHandlerListener(new PhotoHandler.OnPhotoHandlerListener() {
            @Override
            public void onResult(String path) {
                uploadImg(path);
            }
        });
        birthdayItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDateDialog();
            }
        });
        phoneItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the value currently shown in the row, which matches userInfo.getPhone()
                // after initData or any updateView.
                ChangePhoneActivity.show(UserInfoActivity.this,phoneItem.getValue());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the base class and also to photoHandler, whose listener is what
        // starts uploadImg.
        photoHandler.onActivityResult(requestCode, resultCode, data);
    }

    private void showDateDialog() {
        // With no cached user the dialog is simply not shown, and nothing is reported to the user.
        if (UserInfoManager.getInstance().getUserInfo() == null) {
            return;
        }
        // The stored date is "year-month-day", e.g. "1990-05-07" presets the picker to 1990, 5, 7;
        // a user without a birthday starts from 2000-01-01, the picker's own default.
        String date = UserInfoManager.getInstance().getUserInfo().getDate();
        // The split must yield three numeric parts, because parseInt on dates[0..2] below throws
        // on anything else.
        String[] dates = (StringUtils.isEmpty(date) ? "2000-01-01" : date).split("-");

        DatePickerDialog.Builder builder = new DatePickerDialog.Builder(this);
        builder.setOnDateSelectedListener(new DatePickerDialog.OnDateSelectedListener() {
            @Override
            public void onDateSelected(int[] dates) {
                // Pads month and day to two digits. For example {1990, 5, 7} becomes "1990-05-07",
                // and {2001, 12, 25} keeps "12" and "25" as they are.
                String birthday = String.format("%d-%s-%s",dates[0],
                        dates[1]>9?dates[1]:"0"+dates[1],
                        dates[2]>9?dates[2]:"0"+dates[2]);
                changeBirthday(birthday);
            }

            @Override
            public void onCancel() {

            }
        }).setSelectYear(Integer.parseInt(dates[0]))
                .setSelectMonth(Integer.parseInt(dates[1]))
                .setSelectDay(Integer.parseInt(dates[2]));
        DatePickerDialog dialog = builder.create();
        dialog.show();
    }

    private void changeBirthday(String birthday) {
        // A reply that passes checkOK shows a toast and refreshes the user. A reply that fails it
        // shows the server's own message. An error shows its msg with the code ignored, and a
        // failure shows a fixed network message.
        RestClient.builder().url(Api.CHANGE_BIRTHDAY).params("birthday",birthday).success(new ISuccess() {
            @Override
            public void onSuccess(String response) {
                if (ResponseParse.checkOK(response) ) {
                    showToast("修改成功");
                    updateData();
                } else {
                    showToast(ResponseParse.getMsg(response));
                }
            }
        }).error(new IError() {
            @Override
            public void onError(int errorCode, String msg) {
                showToast("修改失败:"+msg);
            }
        }).failure(new IFailure() {
            @Override
            public void onFailure() {
                showToast("网络错误，修改失败");
            }
        })
                .build().post();
    }
    private void changeSex(int sex) {
        // The int chosen in SexHandler is sent unchanged, and the reply is handled exactly as in
        // changeBirthday.
        RestClient.builder().url(Api.CHANGE_SEX).params("sex",sex).success(new ISuccess() {
            @Override
            public void onSuccess(String response) {
                if (ResponseParse.checkOK(response) ) {
                    showToast("修改成功");
                    updateData();
                } else {
                    showToast(ResponseParse.getMsg(response));
                }
            }
        }).error(new IError() {
            @Override
            public void onError(int errorCode, String msg) {
                showToast("修改失败:"+msg);
            }
        }).failure(new IFailure() {
            @Override
            public void onFailure() {
                showToast("网络错误，修改失败");
            }
        })
                .build().post();
    }
    /**
     * First of two steps for a new avatar: the file is uploaded with an empty parameter map, and
     * the url from the reply is then posted by changeHeaderImage. A loading dialog stays up until
     * one of the three callbacks closes it.
     */
    private void uploadImg(String path) {
        LoadingUtils.show(this,getString(R.string.uploadimg));
        File file = new File(path);
        HashMap<String, Object> data = new HashMap<>();
        UploadUtils.upLoadFile(Api.UPLOAD_IMG, data, file, new UploadUtils.OnUploadUtilsListener() {
            @Override
            public void onResponse(final String response) {
                // Each callback switches to the UI thread with runOnUiThread before closing the
                // dialog or showing a toast.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadingUtils.close();
                        // If the reply fails checkOK, the dialog closes without a toast and the
                        // avatar is left as it was.
                        if (ResponseParse.checkOK(response)) {
                            // The "url" value from the reply's data is what changeHeaderImage
                            // posts as the new head image.
                            String uri = ResponseParse.getDataValue(response, "url");
                            changeHeaderImage(uri);
                        }
                    }
                });
            }

            @Override
            public void onError(final String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadingUtils.close();
                        showToast("上传头像失败，请重试");
                    }
                });
            }

            @Override
            public void onFailure(final String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadingUtils.close();
                        showToast("上传头像失败，网络异常");
                    }
                });
            }
        });
    }

    private void uploadHeader(String p, String path) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", 5);
        params.put("p", p);
        File file = new File(path);
        UploadUtils.upLoadFile(Api.UPLOAD_IMG, params, file, new UploadUtils.OnUploadUtilsListener() {
            @Override
            public void onResponse(final String response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (ResponseParse.checkOK(response)) {
                            String imgUrl = ResponseParse.getDataObj(response).getString("img_url");
                            changeHeaderImage(imgUrl);
                        }
                    }
                });
            }

            @Override
            public void onError(final String msg) {
                showToast(msg);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast(msg);
                    }
                });
            }

            @Override
            public void onFailure(final String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast(msg);
                    }
                });
            }
        });
    }
    private void changeHeaderImage(String url) {
        // Second avatar step. Unlike changeSex and changeBirthday, a reply that fails checkOK
        // shows no toast here, so only error and failure are visible to the user.
        RestClient.builder().url(Api.CHANGE_HEADER).params("url",url).success(new ISuccess() {
            @Override
            public void onSuccess(String response) {
                if (ResponseParse.checkOK(response) ) {
                    showToast("修改头像成功");
                    updateData();
                }
            }
        }).error(new IError() {
            @Override
            public void onError(int errorCode, String msg) {
                showToast("修改头像失败:" + msg);
            }
        }).failure(new IFailure() {
            @Override
            public void onFailure() {
                showToast("修改头像失败:网络错误");
            }
        })
                .build().post();
    }

    /**
     * Asks UserInfoManager to reload the user after a successful change. Only the success path
     * redraws the rows; a refresh error leaves the old values on screen with no message.
     */
    private void updateData(){
        UserInfoManager.getInstance().updateUserInfo(new UserInfoManager.OnUserInfoManager() {
            @Override
            public void onSuccess() {
                updateView();
            }

            @Override
            public void onError(String msg) {

            }
        });
    }
    private void updateView(){
        // Guards against a call before initView has bound the rows, such as a late server
        // callback.
        if (userHeaderItem == null) {
            return;
        }
        // Same rendering as initData, read from the userInfo reference captured in initView rather
        // than from a fresh getUserInfo() call.
        if (StringUtils.isEmpty(userInfo.getHeadImg())) {
            userHeaderItem.setImgResid(R.drawable.kpc_default_head_portrait_icon);
        } else {
            userHeaderItem.setImgUrl(userInfo.getHeadImg());
        }
        nickItem.setName("昵称");
        nickItem.setValue(userInfo.getNick());
        sexItem.setName("性别");
        if (userInfo.isMale()){
            sexItem.setValue("男");
        }else {
            sexItem.setValue("女");
        }
        birthdayItem.setName("生日");
        birthdayItem.setValue(userInfo.getDate());
        phoneItem.setName("手机");
        phoneItem.setValue(userInfo.getPhone());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from the nickname or phone screens lands here, so the rows are redrawn each
        // time the activity comes back to the foreground.
        updateView();
    }
}
