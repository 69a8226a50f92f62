/*
 * Holds one page's image url, its document id and its true width and height; the url and doc id
 * setters return the item so they can be chained, the size setters do not.
 */
package com.tortavo.classwhiteboardview.whiteboard.scrollimagemodule;

/**
 * One page of a scrolled document: its image url and true size.
 */
public class ImageItemModule {
    private String imageUrl;
    private String docId;
    /**
     * RecycleImageAdapter divides by imageTW when sizing the page, so it must be nonzero.
     */
    private int imageTW;
    private int imageTH;

    public ImageItemModule setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public ImageItemModule setDocId(String docId) {
        this.docId = docId;
        return this;
    }

    public String getDocId() {
        return docId;
    }

    public int getImageTW() {
        return imageTW;
    }

    public void setImageTW(int imageTW) {
        this.imageTW = imageTW;
    }

    public int getImageTH() {
        return imageTH;
    }

    public void setImageTH(int imageTH) {
        this.imageTH = imageTH;
    }
}
