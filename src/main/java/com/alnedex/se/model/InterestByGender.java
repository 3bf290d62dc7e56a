/*
 * Holds the three gender catalogs and converts each list to and from a JSON array string for
 * storage. getHashCode joins the three serialised lists with "|" and hashes that text, so equal
 * content always gives the same number across runs. stringToList and listToString are the two
 * directions of that string form.
 */
package com.alnedex.se.model;

import com.alnedex.se.tools.LogTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Interest catalog for men, women and unknown gender. The hash code is computed from the three
 * lists, so an unchanged catalog from the server keeps its hash.
 */
public class InterestByGender {

    private List<Interest> manInterests;
    private List<Interest> womenInterests;
    private List<Interest> unknownInterests;

    public int getHashCode() {
        // A null list adds the text "null", e.g. all three null hashes the string
        // "null|null|null", which differs from three empty lists ("[]|[]|[]").
        return (String.valueOf(listToString(manInterests)) + "|" + listToString(womenInterests) + "|"
                + listToString(unknownInterests)).hashCode();
    }

    /**
     * Reads a list written by listToString; an empty or broken string gives an empty list.
     */
    public static List<Interest> stringToList(String str) {
        List<Interest> list = new ArrayList<Interest>();
        if (str == null || str.length() == 0) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(str);
            // If an entry fails, for example the third has no name, the loop stops and the list
            // keeps the entries already read (the first two).
            for (int i = 0; i < array.length(); i++) {
                list.add(Interest.parse(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            LogTools.e("InterestByGender", "bad interest list: " + e);
        }
        return list;
    }

    /**
     * A JSON array of the interests, or null for a null list.
     */
    public static String listToString(List<Interest> list) {
        if (list == null) {
            return null;
        }
        JSONArray array = new JSONArray();
        try {
            // A failure in one interest stops the loop, and the array still holds the interests
            // written before it.
            for (Interest interest : list) {
                array.put(interest.toJson());
            }
        } catch (JSONException e) {
            LogTools.e("InterestByGender", "cannot write interest list: " + e);
        }
        return array.toString();
    }

    public List<Interest> getManInterests() {
        return manInterests;
    }

    public void setManInterests(List<Interest> manInterests) {
        this.manInterests = manInterests;
    }

    public List<Interest> getWomenInterests() {
        return womenInterests;
    }

    public void setWomenInterests(List<Interest> womenInterests) {
        this.womenInterests = womenInterests;
    }

    public List<Interest> getUnknownInterests() {
        return unknownInterests;
    }

    public void setUnknownInterests(List<Interest> unknownInterests) {
        this.unknownInterests = unknownInterests;
    }
}
