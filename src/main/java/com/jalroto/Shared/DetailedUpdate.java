/*
 * Records one change as a source object, a type label and the old and new values, with read-only
 * getters. Equality and hashing use only the type and the two values, so the source never affects
 * them.
 */
package com.jalroto.Shared;

public class DetailedUpdate {
    private Object source;
    private String type;
    private Object oldVersion;
    private Object newVersion;

    public DetailedUpdate(Object src, String dataType, Object oldItem, Object newItem) {
        source = src;
        type = dataType;
        oldVersion = oldItem;
        newVersion = newItem;
    }

    public Object getSource() {
        return source;
    }

    public String getType() {
        return type;
    }

    public Object getOldVersion() {
        return oldVersion;
    }

    public Object getNewVersion() {
        return newVersion;
    }

    /**
     * Two updates from different sources are equal when their type matches, both have a null or
     * non-null old value alike, the same for the new value, and the non-null values are equal.
     */
    public boolean equals(Object other) {
        if (other != null && other instanceof DetailedUpdate) {
            DetailedUpdate checkMe = (DetailedUpdate) other;
            if (!type.equals(checkMe.getType())) return false;
            if ((oldVersion == null && checkMe.oldVersion != null) || (oldVersion != null && checkMe.oldVersion == null) ||
                (newVersion == null && checkMe.newVersion != null) || (newVersion != null && checkMe.newVersion == null)) {
                return false;
            }
            if ((oldVersion != null) && (!oldVersion.equals(checkMe.oldVersion))) return false;
            if ((newVersion != null) && (!newVersion.equals(checkMe.newVersion))) return false;
            return true;
        } else return false;
    }

    public int hashCode() {
        // The type must be non-null because it is dereferenced here and in equals. A null value
        // adds 0, so ("move", null, X) hashes as (typeHash*37)*37 + X.hashCode().
        int code = type.hashCode() * 37;
        if (oldVersion != null) code += oldVersion.hashCode();
        code = code * 37;
        if (newVersion != null) code += newVersion.hashCode();
        return code;
    }
}
