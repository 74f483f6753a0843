package com.beldario.appid1427.network.city_changer;

/**
 * Has no members, and nothing in the shown files refers to it.
 */
public class CityChangerContributor {
}
