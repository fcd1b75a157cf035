package org.belrenex.learnwise.android.models;

/**
 * One tab of the module/assignment details pager: the title shown on the tab and a tag naming
 * the page.
 */
public class AssignmentPagerModel {

    private String title;
    private String tag;

    public AssignmentPagerModel(String title, String tag) {
        this.title = title;
        this.tag = tag;
    }

    public String getTitle() {
        return title;
    }
}
