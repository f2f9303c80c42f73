// Stand-in for Glide 4 (com.bumptech.glide.Priority): the order in which loads are served; this
// stand-in loads at once, so the priority is only kept.
package com.bumptech.glide;

public enum Priority {
    IMMEDIATE
}
