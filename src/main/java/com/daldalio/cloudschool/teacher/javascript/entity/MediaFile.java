/*
 * Serializable, Lombok-backed record of one media file: its local id, name, type, size and
 * duration.
 */
package com.daldalio.cloudschool.teacher.javascript.entity;

import java.io.Serializable;

import lombok.Data;

@Data
public class MediaFile implements Serializable {
    private static final long serialVersionUID = 3641421395392219291L;
    private String localId;
    private String name;
    private String type;
    private long size;
    private long duration;
}
