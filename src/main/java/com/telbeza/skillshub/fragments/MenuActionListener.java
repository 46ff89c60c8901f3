/*
 * Declares a share-disabled callback and access to the current skill item.
 */
package com.telbeza.skillshub.fragments;

import com.telbeza.skillshub.api.module.models.SkillItem;

public interface MenuActionListener {

    void callback(boolean isShareDisabled);

    SkillItem getCurrentItem();
}
