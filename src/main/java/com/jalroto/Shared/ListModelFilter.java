package com.jalroto.Shared;

/**
 * Decides which entries of a source list a SubListModel shows.
 */
public interface ListModelFilter {
    /**
     * @return true if candidate belongs in the filtered list.
     */
    public boolean isMember(Object candidate);
}
