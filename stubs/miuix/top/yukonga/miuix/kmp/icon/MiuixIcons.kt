/*
 * Stand-in for miuix's icon holder (top.yukonga.miuix.kmp.icon), which is not served; the icons
 * themselves are extension properties in the extended package.
 */
package top.yukonga.miuix.kmp.icon

object MiuixIcons
