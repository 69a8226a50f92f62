/*
 * Wraps a video engine for joining a media channel and showing local and remote video. initMedia()
 * must run first: it creates the main-thread handler, reads the channel from the token and creates
 * the engine with videoHandler as its callback. joinMediaChannel() joins at mediaAddress when that
 * is non-null; otherwise it fetches media servers using the token and joins at the first one's IP.
 * Connection callbacks update isConnect and post to the listener; on success, local media opens
 * according to the listener's status values. The other public methods pass through to the engine
 * when one exists.
 */
package com.tortavo.qxcclasslivepluginsdk.controller;

import android.content.Context;
import android.os.Handler;
import android.view.SurfaceView;

import com.tortavo.classcommonlib.api.Api;
import com.tortavo.classcommonlib.api.CommonApiUtils;
import com.tortavo.classcommonlib.lines.Line;
import com.tortavo.classcommonlib.log.KLog;
import com.tortavo.classcommonlib.utils.TokenParse;
import com.tortavo.classmedialib.VideoEngineFactory;
import com.tortavo.classmedialib.inter.VideoEngine;
import com.tortavo.classmedialib.inter.VideoHandler;

import java.util.List;

public class RTCMediaController {

    private Context context;
    private String channelId;
    private String userId;
    private String mediaAddress;
    /** Set by release(). */
    private boolean isRelease;
    private String token;
    private VideoEngine videoEngine;
    private OnRTCMediaControllerListener onRTCMediaControllerListener;
    private Handler mainHandler;
    /**
     * True from onConnectSuccess until the next onConnectError; watchUser() does nothing while it
     * is false.
     */
    private boolean isConnect = false;

    public void setOnRTCMediaControllerListener(OnRTCMediaControllerListener onRTCMediaControllerListener) {
        this.onRTCMediaControllerListener = onRTCMediaControllerListener;
    }

    public VideoEngine getVideoEngine() {
        return videoEngine;
    }

    /**
     * Sets the handler, channel and engine that joinMediaChannel() and the callbacks depend on.
     * Engine type 0 is passed as given. If create() throws, the stack trace is printed and
     * videoEngine stays non-null.
     */
    public void initMedia(Context context, String token, String userId) {
        mainHandler = new Handler(context.getMainLooper());
        this.context = context;
        this.userId = userId;
        this.channelId = TokenParse.getChannel(token);
        this.token = token;
        videoEngine = VideoEngineFactory.createVideoEngin(0);

        try {
            videoEngine.create(context, videoHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void joinMediaChannel() {
        if (mediaAddress != null) {
            videoEngine.joinChannel(mediaAddress, channelId, this.userId);
        } else {
            // The token is appended to the query string unencoded.
            CommonApiUtils.getServerList(Api.MG_TOKEN_URL + "?token=" + token, new CommonApiUtils.ApiUtilsListener() {
                @Override
                public void onSuccess(Object o) {
                    // Released while the list was on its way: no channel is joined.
                    if (isRelease) {
                        return;
                    }
                    KLog.d(o + "");
                    List<Line> mediaLines = CommonApiUtils.formatMediaServer(o.toString());
                    // A null or empty server list is reported as code -1, and no channel is
                    // joined.
                    if (mediaLines == null || mediaLines.size() == 0) {
                        onRTCMediaControllerListener.onConnectError(-1, "获取媒体服务器为空");
                        return;
                    }
                    // Only the first server's IP is used; its port and any other entries are
                    // ignored.
                    videoEngine.joinChannel(mediaLines.get(0).getIp(), channelId, userId);
                }

                @Override
                public void onError(int code, final String msg) {
                    // The received code and message are replaced by -1 and a fixed message, which
                    // are given to the listener directly.
                    onRTCMediaControllerListener.onConnectError(-1, "获取媒体服务器失败");
                }
            });
        }
    }

    private final VideoHandler videoHandler = new VideoHandler() {
        @Override
        public void onConnectError(final int code, final String msg) {
            // Clears the connected state and tells the listener. watchUser() stops
            // working until the next success.
            isConnect = false;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (onRTCMediaControllerListener != null) {
                        onRTCMediaControllerListener.onConnectError(code, msg);
                    }
                }
            });
        }

        @Override
        public void onConnectSuccess() {
            isConnect = true;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (onRTCMediaControllerListener != null) {
                        onRTCMediaControllerListener.onConnected();
                    }
                }
            });
            // A status of 1 means open: for example, video 1 and audio 0 opens only the camera.
            // This runs on the callback's thread, so it can happen before the listener has handled
            // onConnected.
            videoEngine.openLocalMedia(onRTCMediaControllerListener.getVideoStatus() == 1, onRTCMediaControllerListener.getAudioStatus() == 1);
        }

        @Override
        public void onMediaSuccess(String userId) {
            // Called directly, not posted to the main thread, and the listener is not checked for
            // null first.
            onRTCMediaControllerListener.onMediaSuccess(userId);
        }

        @Override
        public void onMediaFailure(String userId) {
            onRTCMediaControllerListener.onMediaFaiure(userId);
        }

        @Override
        public void onUserOnLine(String userId) {

        }

        @Override
        public void onUserOffline(String userId, int offlineType) {
        }
    };

    public void setLocalSurface(SurfaceView view, String userId, boolean isMute) {
        if (videoEngine != null) {
            videoEngine.setLocalSurface(view, userId, isMute);
        }
    }

    public void setRemoteSurface(SurfaceView remoteSurfaceView, String name) {
        if (videoEngine != null) {
            videoEngine.setRemoteSurface(remoteSurfaceView, name);
        }
    }

    public void release() {
        // Set before the engine is destroyed, so a media-server list that arrives later joins
        // nothing.
        isRelease = true;
        if (videoEngine != null) {
            videoEngine.destory();
        }
    }

    public void pause() {
        if (videoEngine != null) {
            videoEngine.pause();
        }
    }

    public void resum() {
        if (videoEngine != null) {
            videoEngine.resume();
        }
    }

    public void updateLocalView(boolean isMute, boolean videoopen) {
        if (videoEngine != null) {
            videoEngine.openLocalMediaForCloseConnect(isMute, videoopen);
        }
    }

    public void openLocalMedia(boolean open_video, boolean open_audio) {
        if (videoEngine != null) {
            videoEngine.openLocalMedia(open_video, open_audio);
        }
    }

    public void openMeishu(boolean fontCamera) {
        if (videoEngine != null) {
            // Front camera: no mirroring and a 180-degree rotation; otherwise, mirrored with 0
            // degrees.
            boolean mirror = !fontCamera;
            int degress = fontCamera ? 180 : 0;
            videoEngine.setMirror(mirror);
            videoEngine.setCameraDegress(degress);
        }

    }

    public void watchUser(String userId) {
        // Requests made before connecting, or after a connection error, are dropped rather than
        // queued.
        if (!isConnect) {
            return;
        }
        if (videoEngine != null) {
            videoEngine.watchUserCamera(userId);
        }
    }

    public void unWatchUser(String userId) {
        if (videoEngine != null) {
            videoEngine.unWatchUserCamera(userId);
        }
    }
}
