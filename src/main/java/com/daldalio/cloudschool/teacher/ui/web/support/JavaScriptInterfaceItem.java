/*
 * Pairs a JavaScript interface object with its page name, which BaseWebFragment passes to
 * addJavascriptInterface when it injects the object.
 */
package com.daldalio.cloudschool.teacher.ui.web.support;

/**
 * 注入 WebView 的 JS 对象及其在页面中的名字
 */
public class JavaScriptInterfaceItem {

    private final Object object;

    private final String name;

    public JavaScriptInterfaceItem(Object object, String name) {
        this.object = object;
        this.name = name;
    }

    public Object getObject() {
        return object;
    }

    public String getName() {
        return name;
    }
}
