package com.tortavo.classwhiteboardview.whiteboard.module;

import java.util.Map;

/**
 * A document of the room. BKFile is the url of its pages with "xxxx.png" standing for the page
 * file ("0001.png"...); docType "h5" is a web (H5) document played in a web view, "doc" one of
 * page images.
 */
public class DocumentModule {
    private String BKFile;
    private String DocID;
    private String PageCount;
    private String DocType;
    private String DocName;
    private boolean isWhiteBoard;
    /**
     * Page sizes keyed by DocID + page id ("0001").
     */
    private Map<String, PageSize> pageSizeMap;

    public String getBKFile() {
        return BKFile;
    }

    public void setBKFile(String BKFile) {
        this.BKFile = BKFile;
    }

    public String getDocID() {
        return DocID;
    }

    public void setDocID(String docID) {
        DocID = docID;
    }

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

    public boolean isStatic() {
        return "doc".equals(DocType);
    }

    public boolean isAnimation() {
        return "h5".equals(DocType);
    }

    public Map<String, PageSize> getPageSizeMap() {
        return pageSizeMap;
    }

    public void setPageSizeMap(Map<String, PageSize> pageSizeMap) {
        this.pageSizeMap = pageSizeMap;
    }

    public class PageSize {
        private final int imageTwidth;
        private final int imageTheight;

        public PageSize(int imageTwidth, int imageTheight) {
            this.imageTwidth = imageTwidth;
            this.imageTheight = imageTheight;
        }

        public int getImageTwidth() {
            return imageTwidth;
        }

        public int getImageTheight() {
            return imageTheight;
        }
    }
}
