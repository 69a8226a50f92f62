/*
 * Holds the room's documents in arrival order, looked up by document id with a linear scan; adding
 * an id already present replaces the old entry and moves it to the end.
 */
package com.tortavo.classboardsdk;

import com.tortavo.classwhiteboardview.whiteboard.module.DocumentModule;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The documents of the room, in the order they came; a document that comes again replaces its
 * entry.
 */
public class DocumentModuleListManager {
    /**
     * CopyOnWriteArrayList lets readers iterate a snapshot while documents are added or removed;
     * the getter returns the live list, not a copy.
     */
    private final List<DocumentModule> documentModuleList = new CopyOnWriteArrayList<>();

    public List<DocumentModule> getDocumentModuleList() {
        return documentModuleList;
    }

    public DocumentModule get(String docId) {
        for (DocumentModule documentModule : documentModuleList) {
            // The first match wins; a module whose getDocID returns null makes this throw.
            if (documentModule.getDocID().equals(docId)) {
                return documentModule;
            }
        }
        return null;
    }

    public void add(DocumentModule documentModule) {
        // Removing first keeps one entry per id: with list A, B, adding a new B gives A, B', and
        // adding a new A gives B, A'.
        del(documentModule.getDocID());
        documentModuleList.add(documentModule);
    }

    public void del(String docId) {
        DocumentModule documentModule = get(docId);
        if (documentModule != null) {
            documentModuleList.remove(documentModule);
        }
    }
}
