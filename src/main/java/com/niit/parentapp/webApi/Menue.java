/*
 * One menu entry, built either by the JSON converter or directly from a name and a logo.
 */
package com.niit.parentapp.webApi;

import java.io.Serializable;

public class Menue implements Serializable {

    public String menuName;
    public String menuLogo;
    public Menue(String menuName, String menuLogo) {
        this.menuName = menuName;
        this.menuLogo = menuLogo;
    }
    public Menue(){}
}
