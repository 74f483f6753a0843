/*
 * Empty type with no fields, used as the type of GeoObjectCollection's featureMember field.
 */
package com.beldario.appid1427.network.address_search;

public class FeatureMember {

}
