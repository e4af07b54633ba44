/*
 * The app's two tabs, in the order of their index: the top bar shows the current tab's title and
 * subtitle, and the bottom bar and rail show the titles.
 */
package com.cynevel.islandmiddle

enum class Tab(val title: String, val subtitle: String) {
    Home("首页", "灵动岛 Hook 设置"),
    About("关于", "模块信息与说明"),
}
