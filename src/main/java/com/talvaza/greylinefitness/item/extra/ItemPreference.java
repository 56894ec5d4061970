/*
 * Keeps the item list as one Gson JSON string under the key "item" in the private
 * shared-preferences file "Item". Each public method that changes the list reads the whole list
 * and copies it into a mutable ArrayList. It then edits that copy and passes it to storeItemData,
 * which overwrites the stored string. Positions are indexes into that stored order.
 */
package com.talvaza.greylinefitness.item.extra;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.talvaza.greylinefitness.item.pitem.PItemModel;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ItemPreference {
    /**
     * Replaces any earlier value. apply() updates the in-memory preferences at once and writes the
     * file in the background, so a read right after already sees the new list.
     */
    private void storeItemData (Context context, List<PItemModel> nItem) {
        SharedPreferences appSharedPrefs = context.getSharedPreferences ("Item", Activity.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = appSharedPrefs.edit ();
        Gson gson = new Gson ();
        String json = gson.toJson (nItem);
        prefsEditor.putString ("item", json);
        prefsEditor.apply ();
    }

    /**
     * Returns null, not an empty list, when nothing was ever stored. Arrays.asList gives a
     * fixed-size list, which is why callers copy it before adding or removing.
     */
    public List<PItemModel> fetchAllItemData (Context context) {
        SharedPreferences appSharedPrefs = context.getSharedPreferences ("Item", Activity.MODE_PRIVATE);
        if (appSharedPrefs.contains ("item")) {
            String helper = appSharedPrefs.getString ("item", null);
            Gson gson = new Gson ();
            PItemModel[] nItems = gson.fromJson (helper, PItemModel[].class);
            return Arrays.asList (nItems);
        } else {
            return null;
        }
    }

    public void newItemData (Context context, PItemModel nItem) {
        List<PItemModel> list = new ArrayList<> ();
        if (fetchAllItemData (context) != null) {
            list = new ArrayList<> (fetchAllItemData (context));
        }
        list.add (nItem);
        storeItemData (context, list);
    }

    public void updateItemData (Context context, PItemModel nItem, int position) {
        List<PItemModel> list = new ArrayList<> ();
        if (fetchAllItemData (context) != null) {
            list = new ArrayList<> (fetchAllItemData (context));
        }
        // Throws IndexOutOfBoundsException unless position is already in range, so on an empty
        // store every position fails.
        list.set (position, nItem);
        storeItemData (context, list);
    }

    public void removeItemData (Context context, int position) {
        if (fetchAllItemData (context) != null) {
            List<PItemModel> list = new ArrayList<> (fetchAllItemData (context));
            list.remove (position);
            storeItemData (context, list);
        }
    }

    // Moves the item at 'first' to 'second' by swapping neighbours step by step.
    public void swapItemData (Context context, int first, int second) {
        if (fetchAllItemData (context) != null) {
            List<PItemModel> list = new ArrayList<> (fetchAllItemData (context));
            // Example: [A,B,C,D] with first 1 and second 3 swaps indexes 1-2 then 2-3, giving
            // [A,C,D,B]; equal indexes leave the list unchanged.
            if (first < second) {
                for (int i = first; i < second; i++) {
                    Collections.swap (list, i, i + 1);
                }
            } else {
                for (int i = first; i > second; i--) {
                    Collections.swap (list, i, i - 1);
                }
            }
            storeItemData (context, list);
        }
    }
}
