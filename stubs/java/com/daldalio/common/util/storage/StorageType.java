package com.daldalio.common.util.storage;

/**
 * Stand-in for the maker's common library: the kinds of files StorageUtil keeps, each in its own
 * folder under the storage root (outside code no registry serves; see README).
 */
public enum StorageType {
    TYPE_VIDEO("video"),
    TYPE_TEMP("temp"),
    TYPE_THUMB_IMAGE("thumb"),
    TYPE_IMAGE("image");

    private final String folderName;

    StorageType(String folderName) {
        this.folderName = folderName;
    }

    /**
     * The folder's name under the storage root.
     */
    public String getFolderName() {
        return folderName;
    }
}
