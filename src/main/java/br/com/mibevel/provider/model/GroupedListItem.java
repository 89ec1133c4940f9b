package br.com.mibevel.provider.model;

/**
 * An item of GroupedListActivity: its own text and the text of the group header it sits under.
 */
public interface GroupedListItem {

    String getDisplay();

    String getParentDisplay();

    void setParentDisplay(String parentDisplay);
}
