/*
 * Plain data holder that pairs a FeatureMember with a MetaDataProperty through getters and
 * setters. Its property names match keys in the geocoder JSON that YandexResultParser walks.
 */
package com.beldario.appid1427.network.address_search;

public class GeoObjectCollection {

    private FeatureMember featureMember;

    private MetaDataProperty metaDataProperty;

    public FeatureMember getFeatureMember() {
        return this.featureMember;
    }

    public MetaDataProperty getMetaDataProperty() {
        return this.metaDataProperty;
    }

    public void setFeatureMember(FeatureMember featureMember) {
        this.featureMember = featureMember;
    }

    public void setMetaDataProperty(MetaDataProperty metaDataProperty) {
        this.metaDataProperty = metaDataProperty;
    }
}
