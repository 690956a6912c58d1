/*
 * Serializable file metadata: duration, length, path, dimensions, id, MD5, name, suffix and
 * thumbnail path.
 */
package com.daldalio.cloudschool.teacher.javascript.response;

import java.io.Serializable;

import lombok.Data;

@Data
public class FileInfo implements Serializable {

    private static final long serialVersionUID = -8607157023187203139L;

    /**
     * Lombok derives accessors from these capitalized names as they stand, such as getDurations
     * and getID.
     */
    private long Durations;

    private long FileLength;

    private String FilePath;

    private int Height;

    private String ID;

    private String MD5;

    private String Name;

    private String Suffix;

    private String ThumbPath;

    private int Width;

}
