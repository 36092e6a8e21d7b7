package com.dradanor.WAStickerapps.Interface;

/**
 * A page that filters what it shows by the text typed in the search field.
 */
public interface SerchingInterface {
    void SerchingQueryText(String query);
}
