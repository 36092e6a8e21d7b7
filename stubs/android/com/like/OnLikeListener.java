/*
 * Stand-in for the like-button library's listener (com.like:LikeButton is not served by Maven Central).
 * Only the members this app calls.
 */
package com.like;

public interface OnLikeListener {
    void liked(LikeButton likeButton);

    void unLiked(LikeButton likeButton);
}
