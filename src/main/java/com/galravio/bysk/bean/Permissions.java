/*
 * Wraps a list of permission code strings, which its getter returns as is.
 */
package com.galravio.bysk.bean;

import java.util.List;

public class Permissions {

    private List<String> permissions;

    public List<String> getPermissions() {
        return permissions;
    }
}
