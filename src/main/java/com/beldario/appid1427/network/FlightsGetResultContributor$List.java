package com.beldario.appid1427.network;

import java.util.ArrayList;

public class FlightsGetResultContributor$List extends ArrayList<FlightsGetResultContributor> {
}
