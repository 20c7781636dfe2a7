/*
 * Click callback for list rows, passing the row's position and its item.
 */
package com.alnora.hbbssz.total.model;

public interface OnRecyclerOnClickListener {
    void onRecyclerOnClick(int position, Object item);
}
