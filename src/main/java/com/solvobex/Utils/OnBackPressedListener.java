/*
 * Single callback that a screen implements to handle the back button.
 */
package com.solvobex.Utils;

public interface OnBackPressedListener {
    void doBack();

}
