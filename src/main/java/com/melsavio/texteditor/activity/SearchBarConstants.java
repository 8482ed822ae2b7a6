package com.melsavio.texteditor.activity;

/**
 * 搜索栏用到的界面常量。
 */
final class SearchBarConstants {

    /**
     * 动画持续的毫秒数
     */
    public static final int ANIM_DURATION_MILS = 200;

    /**
     * 虚拟键盘显示的延迟
     */
    public static final int SHOW_DELAY = 500;

    /**
     * 显示进度等待框的超时
     */
    public static final int SHOW_WAIT_TIMEOUT = 1000;

    /**
     * 不可实例化
     */
    private SearchBarConstants() {
    }
}
