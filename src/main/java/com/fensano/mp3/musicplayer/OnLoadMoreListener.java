/*
 * Single-method callback interface; implementers put their own work in onLoadMore, which takes and
 * returns nothing.
 */
package com.fensano.mp3.musicplayer;


public interface OnLoadMoreListener {
        void onLoadMore();
}
