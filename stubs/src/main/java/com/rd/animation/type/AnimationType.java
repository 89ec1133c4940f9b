// Stand-in for the PageIndicatorView library (com.rd.animation.type): the names of the dot animations.
package com.rd.animation.type;

public enum AnimationType {
    NONE, SLIDE, FILL
}
