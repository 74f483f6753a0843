package com.beldario.appid1427.network.city_changer;

/**
 * Has no members, and nothing refers to it.
 */
public class CityChangerContributor {
}
