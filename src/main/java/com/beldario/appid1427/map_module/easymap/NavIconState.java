/*
 * Two states of the toolbar navigation icon: drawer burger or back arrow.
 */
package com.beldario.appid1427.map_module.easymap;

enum NavIconState {
    BURGER,
    ARROW
}
