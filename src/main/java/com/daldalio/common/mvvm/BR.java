/*
 * Data-binding id table holding only _all, set to 0, which stands for every bindable property.
 */
package com.daldalio.common.mvvm;

public class BR {
  public static final int _all = 0;
}
