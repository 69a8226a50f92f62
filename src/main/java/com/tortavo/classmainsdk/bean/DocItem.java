/*
 * Holds one courseware entry to load: id, name, BKFile, type and page count, plus whether it is a
 * whiteboard and whether it is shown, both starting false.
 */
package com.tortavo.classmainsdk.bean;

/**
 *加载课件
 */
public class DocItem {
    /**
     * All five are strings, page count included, so a caller that needs a number must parse
     * PageCount itself and handle null or non-numeric text.
     */
    private String DocID, DocName, BKFile, DocType, PageCount;
    // 是否是白板
    private boolean isWhiteBoard=false;
    // 是否加载显示白板
    private boolean isShow=false;
    public String getPageCount() {
        return PageCount;
    }

    public void setPageCount(String pageCount) {
        PageCount = pageCount;
    }

    public String getDocType() {
        return DocType;
    }

    public void setDocType(String docType) {
        DocType = docType;
    }

    public String getDocID() {
        return DocID;
    }

    public void setDocID(String docID) {
        DocID = docID;
    }

    public String getBKFile() {
        return BKFile;
    }

    public void setBKFile(String BKFile) {
        this.BKFile = BKFile;
    }

    public String getDocName() {
        return DocName;
    }

    public void setDocName(String docName) {
        DocName = docName;
    }

    public boolean isWhiteBoard() {
        return isWhiteBoard;
    }

    public void setWhiteBoard(boolean whiteBoard) {
        isWhiteBoard = whiteBoard;
    }

    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean show) {
        isShow = show;
    }
}
