/*
 * Builds and signs a flight search request. Parameters go into sorted TreeMaps, their values are
 * joined in key order behind an API token and hashed with MD5 to form the signature, and the whole
 * map is sent as JSON through a FlightsSearchTask. A return trip adds a second segment with origin
 * and destination swapped.
 */
package com.beldario.appid1427.flights;

import android.content.Context;
import android.util.Log;
import android.widget.ProgressBar;

import com.beldario.appid1427.R;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class FlightsSearchRequest {
    String userIp;
    Context context;
    final String logTag = "FlightsHelper";
    public FlightsSearchRequest(Context context, String userIp) {
        this.context = context;
        this.userIp = userIp;
    }
    /**
     * Returns the MD5 digest of the string as 32 lowercase hex digits.
     */
    private String md5(String s) {

        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
        }
        catch (NoSuchAlgorithmException e) {
            System.out.println("Exception while encrypting to md5");
            e.printStackTrace();
        }

        digest.update(s.getBytes(), 0, s.length());
        String hash = (new BigInteger(1, digest.digest())).toString(16);

        // BigInteger drops leading zero digits, so a digest that starts with a zero byte would
        // print fewer than 32 characters; the padding restores the fixed width.
        while( hash.length() < 32 ){
            hash = "0"+hash;
        }

        return hash;
    }
    protected void searchFlights(String originAirportCode, String destinationAirportCode, String dateFrom, String dateTo, String travelClass, String numberOfAdults, String numberOfChildren, String numberOfInfants, ProgressBar progressIcon) {
        TreeMap<String, Object> itemParams = new TreeMap<String, Object>();
        itemParams.put("marker", "YOUR_MARKER");
        itemParams.put("host", "partner.example");
        itemParams.put("user_ip", userIp);
        itemParams.put("locale", Locale.getDefault().getLanguage());
        // The travel class is compared with the localized economy label: a match sends "Y", and
        // any other choice sends "C".
        if (travelClass.equals(context.getResources().getString(R.string.economy))) {
            itemParams.put("trip_class", "Y");
        } else {
            itemParams.put("trip_class", "C");
        }
        // The TreeMap keeps the keys sorted as adults, children, infants, which fixes the order in
        // which the signature uses their values.
        TreeMap<String, String> passengers = new TreeMap<String, String>();
        passengers.put("adults", numberOfAdults);
        passengers.put("children", numberOfChildren);
        passengers.put("infants", numberOfInfants);
        itemParams.put("passengers", passengers);
        ArrayList<TreeMap<String, String>> segments = new ArrayList<TreeMap<String, String>>();
        TreeMap<String, String> firstSegment = new TreeMap<String, String>();
        firstSegment.put("origin", originAirportCode);
        firstSegment.put("destination", destinationAirportCode);
        firstSegment.put("date", dateFrom);
        segments.add(firstSegment);
        // A null return date makes a one-way search with a single segment.
        if(dateTo != null) {
            TreeMap<String, String> secondSegment = new TreeMap<String, String>();
            secondSegment.put("origin", destinationAirportCode);
            secondSegment.put("destination", originAirportCode);
            secondSegment.put("date", dateTo);
            segments.add(secondSegment);
        }
        itemParams.put("segments", segments);
        Log.d(logTag, "request= " + itemParams);
        // Signature input: values in key order, nested passengers and segments flattened
        ArrayList<String> signatureElements = new ArrayList<String>();
        // Keys iterate alphabetically: host, locale, marker, passengers, segments, trip_class,
        // user_ip. Each segment adds its date, destination and origin values in that order. A
        // one-way search therefore signs
        // token:host:locale:marker:adults:children:infants:date:destination:origin:trip_class:user_ip,
        // all as values.
        for (Map.Entry entry : itemParams.entrySet()) {
            if(entry.getKey().equals("passengers")) {
                for (Map.Entry<String, String> passengerEntry : passengers.entrySet()) {
                    signatureElements.add(passengerEntry.getValue());
                }
            }  else if (entry.getKey().equals("segments")) {
                for(int i=0;i<segments.size();i++) {
                    for (Map.Entry<String, String> segmentEntry : segments.get(i).entrySet()) {
                        signatureElements.add(segmentEntry.getValue());
                    }
                }
            } else {
                signatureElements.add(entry.getValue().toString());
            }
        }
        // The token is put in front of the first element, and each later element follows a colon.
        String signatureKey = "";
        for (String element : signatureElements) {
            if (signatureKey.equals("")) {
                signatureKey = "YOUR_API_TOKEN:" + element;
            } else {
                signatureKey += ":" + element;
            }
        }
        // The signature is added only after hashing, so it is not part of its own input.
        itemParams.put("signature", md5(signatureKey));
        org.json.simple.JSONObject jObject = new org.json.simple.JSONObject();
        jObject.putAll(itemParams);
        Log.d(logTag, "jsonObject= " + jObject);
        FlightsSearchTask searchTask = new FlightsSearchTask(context, logTag, jObject, progressIcon);
        searchTask.execute();
    }
}
