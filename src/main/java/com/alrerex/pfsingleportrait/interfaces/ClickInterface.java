/*
 * Callback pair for single and double clicks on an item at a position.
 */
package com.alrerex.pfsingleportrait.interfaces;

public interface ClickInterface {
    void onClickInterface(int position);
    void onDoubleClickInterface(int position);
}
