package com.beldario.appid1427.network;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FlightsGetResult {

    public LinkedTreeMap meta;
    public ArrayList proposals;

    /** The results reply: a JSON array of these chunks. */
    public static class List extends ArrayList<FlightsGetResult> {
    }

}
