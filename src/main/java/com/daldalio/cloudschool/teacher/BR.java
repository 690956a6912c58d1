/*
 * Binding id table for this module, which defines only the catch-all id _all with the value 0.
 */
package com.daldalio.cloudschool.teacher;

public class BR {
  public static final int _all = 0;
}
