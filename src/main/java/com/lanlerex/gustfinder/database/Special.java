/*
 * Special holds one offer row from the specials table: item name, int prices passed to
 * CurrencyTextUtils.currencyStringFromCents, start and stop dates, food flags, a tfid naming its
 * merchant, and the Merchant attached to it. Each date is kept both as the raw text and as a Date
 * parsed with DATE_TIME_FORMAT in an en-ZA locale. getDurationString formats the parsed dates, so
 * it depends on both date setters having parsed successfully. The icon comes from the attached
 * merchant when there is one.
 */
package com.lanlerex.gustfinder.database;

import com.pelvazo.rockingthedaisies.R;
import com.lanlerex.gustfinder.utils.CurrencyTextUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Special implements Serializable {
    
    private long id;
    private String itemName;
    private int specialPrice, price;
    private String dateStart, dateStop;
    /**
     * Parsed forms of dateStart and dateStop, set only by the two date setters; each stays null
     * until its parse succeeds.
     */
    private Date start, stop; 
    private String description;
    private boolean isHealthy, isVegetarian;
    private String skuCode;
    private String tfid;
    private boolean isDinner, isBreakfast;
    private boolean isSpecial;
    
    /**
     * Set by MerchantsDataSource.getAllSpecials when a merchant with the same tfid exists, and
     * left null otherwise.
     */
    private Merchant myMerchant;
    
    
    public Merchant getMyMerchant() {
        return myMerchant;
    }

    public void setMyMerchant(Merchant theMerchant) {
        this.myMerchant = theMerchant;
    }
 
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public int getSpecialPrice() {
        return specialPrice;
    }

    public void setSpecialPrice(int specialPrice) {
        this.specialPrice = specialPrice;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getDateStart() {
        return dateStart;
    }
    
    /**
     * The stored start and stop text must match this pattern, with a literal T between the date
     * and the time.
     */
    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd'T'hh:mm:ss";
    /**
     * Day number and abbreviated month name, used only by getDurationString.
     */
    private static final String DATE_TIME_DISPLAY_FORMAT = "dd MMM";

    public void setDateStart(String dateStart) {
        Locale locale = new Locale("en", "ZA");
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                DATE_TIME_FORMAT, locale);
        // On a ParseException the stack trace is printed and start keeps its earlier value, while
        // dateStart below is still updated.
        try {
            start = dateFormat.parse(dateStart);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        this.dateStart = dateStart;
    }

    public String getDateStop() {
        return dateStop;
    }

    public void setDateStop(String dateStop) {
        Locale locale = new Locale("en", "ZA");
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                DATE_TIME_FORMAT, locale);
        // Same parsing and failure handling as setDateStart, applied to stop.
        try {
            stop = dateFormat.parse(dateStop);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        this.dateStop = dateStop;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isHealthy() {
        return isHealthy;
    }

    public void setHealthy(boolean isHealthy) {
        this.isHealthy = isHealthy;
    }

    public boolean isVegetarian() {
        return isVegetarian;
    }

    public void setVegetarian(boolean isVegetarian) {
        this.isVegetarian = isVegetarian;
    }

    public String getSkuCode() {
        return skuCode;
    }

    public void setSkuCode(String skuCode) {
        this.skuCode = skuCode;
    }

    public String getTfid() {
        return tfid;
    }

    public void setTfid(String tfid) {
        this.tfid = tfid;
    }

    public boolean isDinner() {
        return isDinner;
    }

    public void setDinner(boolean isDinner) {
        this.isDinner = isDinner;
    }

    public boolean isBreakfast() {
        return isBreakfast;
    }

    public void setBreakfast(boolean isBreakfast) {
        this.isBreakfast = isBreakfast;
    }

    public boolean isSpecial() {
        return isSpecial;
    }

    public void setSpecial(boolean isSpecial) {
        this.isSpecial = isSpecial;
    }

    public int getIconResource(boolean dialog ) {
        // Uses the merchant's type- and vendor-based choice; with no merchant, the same food
        // marker is returned whether or not dialog is set.
        if (myMerchant != null) {
            return myMerchant.getIconResource(dialog);
        } else {
            return (R.drawable.gustomer_food_marker);
        }
    }
    
    public CharSequence getDurationString() {
        Locale locale = new Locale("en", "ZA");
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                DATE_TIME_DISPLAY_FORMAT, locale);
        // Shows each parsed date as its day number and abbreviated month name in the en-ZA locale.
        return "Special runs from " + dateFormat.format(start) + 
                " to " + dateFormat.format(stop);
    }
    
    public CharSequence getSpecialPriceString() {
        // The cast to float comes before the division so the ratio is not cut to zero by integer
        // division, and adding 0.5 before the int cast rounds to the nearest percent. Example:
        // price 300, specialPrice 199 gives 101 / 300 = 0.3367, then 33.67 + 0.5 = 34.17, so the
        // text reads "(less 34%)".
        float discount = (float)(price - specialPrice)/price;
        int percentdisc = (int)(100 *discount +0.5);
        return " " + CurrencyTextUtils.currencyStringFromCents(specialPrice) +
              " (less " + Integer.toString(percentdisc) + "%)";
    }
    
    public CharSequence getPriceString() {
        return " " + CurrencyTextUtils.currencyStringFromCents(price);
    }
}
