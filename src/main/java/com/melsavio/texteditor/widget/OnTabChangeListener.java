/*
 * Callback contract that receives the child index of a newly selected tab.
 */
package com.melsavio.texteditor.widget;

public abstract interface OnTabChangeListener
{
  public abstract void onTabSelected(int index);
}
