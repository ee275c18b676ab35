/*
 * Wraps one Post for a list row and adds mutable heart and menu panning and lock flags, which all
 * start false.
 */
package com.lanmebex.android.adapters;

import com.lanmebex.android.model.Post;

public class PostListItem {
    public boolean panningHeart = false;
    public boolean heartIsLocked = false;
    public boolean unpanningHeart = false;
    public boolean panningMenu = false;
    public boolean menuIsLocked = false;
    public boolean unpanningMenu = false;

    public final Post post;

    public PostListItem(Post post) {
        this.post = post;
    }

}
