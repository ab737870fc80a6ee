/*
 * Callback passing a clicked item's group name, name and image URL.
 */
package com.melnelix.peiyinkuangjapanese.base.listener;

public interface OnItemClickListener4 {
    void onClick(String groupName,String name,String imgUrl);
}
