/*
 * Plain holder that pairs a displayed shortcut key with its displayed command, with
 * package-visible fields and a no-argument constructor.
 */
package com.melsavio.texteditor.activity;

/**
 * 快捷键项。
 * 
 */
final class ShortcutItem {

    // 成员属性
    //--------------------------------------------------------------------------------
    /**
     * 显示的快捷键
     */
    String key;
    
    /**
     * 显示的操作
     */
    String command;

    
    // 对外接口方法
    //--------------------------------------------------------------------------------
    // 构造函数
    ShortcutItem() {
        super();
    }
} // end class
