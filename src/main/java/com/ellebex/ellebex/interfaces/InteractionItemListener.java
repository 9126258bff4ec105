package com.ellebex.ellebex.interfaces;

import com.ellebex.ellebex.models.InterActionResponse;

/**
 * Taps on an interaction row: the row opens the member, its call icon calls the member.
 */
public interface InteractionItemListener {
    void userClicked(InterActionResponse interActionResponse);

    void callClicked(InterActionResponse interActionResponse);
}
