/*
 * Holds one entry of the drive as plain fields, filled through setters and read back through the
 * few getters; nothing is computed or checked here.
 */
package com.tortavo.classcommonlib.ui.docmanager;

/**
 * One entry of the cloud drive.
 */
public class FileBean {
    /**
     * Codes for type, distinguishing folders from document, image and media files; setType takes
     * any int, so a value outside 1 to 4 is stored as is.
     */
    public static final int TYPE_FOLDER = 1;
    public static final int TYPE_DOC = 2;
    public static final int TYPE_IMAGE = 3;
    public static final int TYPE_MEDIA = 4;

    private String id;
    private String date;
    private String name;
    private long size;
    private String fileUrl;
    private String md5;
    private String parentId;
    /**
     * One of the TYPE_ codes above, or 0 until setType is called.
     */
    private int type;
    private String guid;
    private String extName;
    /**
     * Stays 0 until setPageNum is called.
     */
    private int pageNum;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setExtName(String extName) {
        this.extName = extName;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }
}
