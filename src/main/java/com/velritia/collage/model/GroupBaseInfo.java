/*
 * Extends the resource description with a group's name, id, icon and a typed list of member
 * resources.
 */
package com.velritia.collage.model;

import java.util.ArrayList;

public class GroupBaseInfo<T extends BaseResInfo> extends BaseResInfo {

    public String groupName; // 分组名称
    public int groupId;
    public String groupIcon; // 分组图标
    public ArrayList<T> items;
}
