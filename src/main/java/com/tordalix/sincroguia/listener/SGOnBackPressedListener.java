/*
 * Callback contract through which a component handles a back action via doBack.
 */
package com.tordalix.sincroguia.listener;

public interface SGOnBackPressedListener
{
    public void doBack();
}
