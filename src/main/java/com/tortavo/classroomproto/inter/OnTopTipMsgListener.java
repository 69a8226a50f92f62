/*
 * Two callbacks for top tip messages keyed by id: one delivers content, the other only the id to
 * delete.
 */
package com.tortavo.classroomproto.inter;

public interface OnTopTipMsgListener {

    void TopTipMsgBC(long id, String content);

    void TopTipMsgDel(long id);

}
