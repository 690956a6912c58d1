/*
 * Class with no fields or methods, so nothing in it runs.
 */
package com.daldalio.cloudschool.teacher;

public class DataBindingTriggerClass {

}
