/*
 * Holds a status, a message and a list of menu entries, each with color, icon, menu and name
 * strings.
 */
package com.ixtevo.menu;

import java.util.ArrayList;

public class MenuItems {

    public String status = "";
    public String message = "";
    public ArrayList<Menu> menu = new ArrayList<>();

    public class Menu {
        public String color;
        public String icon;
        public String menu;
        public String name;
    }
}
