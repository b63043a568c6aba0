/*
 * Model contract for a parent row that holds an untyped list of child items.
 */
package com.niit.parentapp.expandablerecyclerview.Model;

import java.util.List;

public interface ParentObject {
    public List<Object> getChildObjectList();

    public void setChildObjectList(List<Object> list);
}
