/*
 * Moves one user's RTC video player onto a rectangle given as fractions of the whiteboard area,
 * then has the owning screen refresh its video layout. The player lookup, wbSize and
 * updateVideoView are all reached through outer.this$0, so wbSize must already be set when this
 * runs.
 */
package com.tortavo.qxcclasslivepluginsdk;

import com.tortavo.classmedialib.RtcVideoPlayer;
import com.tortavo.classroomproto.bean.WbUserVideoPos;

class VideoPosRunnable implements Runnable {
    final TeaClassMainActivity$25 outer;
    final WbUserVideoPos userVideoPos;

    VideoPosRunnable(TeaClassMainActivity$25 outer, WbUserVideoPos userVideoPos) {
        this.outer = outer;
        this.userVideoPos = userVideoPos;
    }

    @Override
    public void run() {
        // A user with no player is skipped entirely, including the layout refresh.
        RtcVideoPlayer player = this.outer.this$0.getRtcVideoPlayer(this.userVideoPos.getUserId());
        if (player != null) {
            player.setIsTop(false);
            // The position is relative to the whiteboard, so scale it by the whiteboard size
            int left = this.outer.this$0.wbSize.getX() + (int)((double)this.userVideoPos.getX() * (double)this.outer.this$0.wbSize.getW());
            int top = this.outer.this$0.wbSize.getY() + (int)((double)this.userVideoPos.getY() * (double)this.outer.this$0.wbSize.getH());
            // Width and height are scaled the same way but get no offset. The int casts truncate,
            // so 0.333 × 800 = 266.4 becomes 266.
            int width = (int)((double)this.userVideoPos.getW() * (double)this.outer.this$0.wbSize.getW());
            int height = (int)((double)this.userVideoPos.getH() * (double)this.outer.this$0.wbSize.getH());
            player.setPos(left, top, width, height);
            this.outer.this$0.updateVideoView();
        }

    }
}
