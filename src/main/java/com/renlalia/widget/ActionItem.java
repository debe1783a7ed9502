/*
 * Holds one action entry: a label, an icon, a click listener and an optional payload of type E.
 * The payload can be attached at construction or later through setObject, and the getters return
 * each field as stored.
 */
package com.renlalia.widget;

import android.graphics.drawable.Drawable;
import android.view.View;

public class ActionItem<E> {

    private E object;


    private Drawable icon;

    private String actionName;

    private View.OnClickListener onClickListener;


    /**
     * Leaves the payload null until setObject is called.
     */
    public ActionItem(String actionName,Drawable icon,View.OnClickListener onClickListener) {
        this.icon = icon;
        this.actionName = actionName;
        this.onClickListener = onClickListener;
    }

    public ActionItem(E object,String actionName,Drawable icon,View.OnClickListener onClickListener) {
        this.actionName = actionName;
        this.object = object;
        this.icon = icon;
        this.onClickListener = onClickListener;
    }


    public Drawable getIcon() {
        return this.icon;
    }

    public String getActionName() {
        return this.actionName;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }


    public E getObject() {
        return object;
    }

    public void setObject(E object) {
        this.object = object;
    }
}
