package com.yuyakaido.android.cardstackview;

/** Stand-in for CardStackView 1.x: where a card left the stack. */
public enum SwipeDirection {
    Left, Right, Top, Bottom
}
