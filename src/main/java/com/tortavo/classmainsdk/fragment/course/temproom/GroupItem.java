package com.tortavo.classmainsdk.fragment.course.temproom;

/**
 * One group a teacher may create temporary rooms in: its id and name.
 */
public class GroupItem {

    private final String groupId;
    private final String groupName;

    public GroupItem(String groupId, String groupName) {
        this.groupId = groupId;
        this.groupName = groupName;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }
}
