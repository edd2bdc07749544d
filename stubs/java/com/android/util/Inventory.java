/*
 * Stand-in for the inventory of Google Play in-app billing: the owned purchases, by SKU.
 */
package com.android.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Inventory {
    private final Map<String, Purchase> mPurchases = new LinkedHashMap<String, Purchase>();

    void addPurchase(Purchase purchase) {
        mPurchases.put(purchase.getSku(), purchase);
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<Purchase>(mPurchases.values());
    }

    public void erasePurchase(String sku) {
        mPurchases.remove(sku);
    }
}
