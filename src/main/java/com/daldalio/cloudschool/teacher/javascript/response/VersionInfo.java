/*
 * Serializable pair of a version name and an integer version code, with Lombok accessors.
 */
package com.daldalio.cloudschool.teacher.javascript.response;

import java.io.Serializable;

import lombok.Data;

@Data
public class VersionInfo implements Serializable {

    private static final long serialVersionUID = 45101798243176051L;

    private String versionName;

    private int versionCode;

}
