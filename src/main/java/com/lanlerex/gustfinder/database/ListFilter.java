/*
 * Holds six on/off category choices for a merchant list and turns them into a SQL where-clause
 * string over the poitype and curated columns. Five flags map to poitype values; the sixth,
 * IDX_GUST, adds a curated = "true" condition instead. queryMerchant builds the type part through
 * buildTypeQuery and then appends the curated part. createFilterFromMerchants resets the five type
 * flags from a list. All methods share one boolean array indexed by the IDX_ constants.
 */
package com.lanlerex.gustfinder.database;

import static com.lanlerex.gustfinder.database.GustFinderSQLiteHelper.COLUMN_GUST_VENDOR;
import static com.lanlerex.gustfinder.database.GustFinderSQLiteHelper.COLUMN_POITYPE;
import static com.lanlerex.gustfinder.database.GustFinderSQLiteHelper.MTYPE_ENTERTAINMENT;
import static com.lanlerex.gustfinder.database.GustFinderSQLiteHelper.MTYPE_HOSPITALITY;
import static com.lanlerex.gustfinder.database.GustFinderSQLiteHelper.MTYPE_INFO;
import static com.lanlerex.gustfinder.database.GustFinderSQLiteHelper.MTYPE_MY_TENT;
import static com.lanlerex.gustfinder.database.GustFinderSQLiteHelper.MTYPE_WATER;

import java.util.List;

public class ListFilter {

    /**
     * Positions in filterItems; MAX_SELECTIONS must stay one past the highest of them.
     */
    public final static int IDX_ENTERTAINMENT = 0;
    public final static int IDX_HOSPITALITY = 1;
    public final static int IDX_WATER = 2;
    public final static int IDX_GUST = 3;
    public final static int IDX_INFO = 4;
    public final static int IDX_MYTENT = 5;

    private final static int MAX_SELECTIONS = 6;

    private boolean[] filterItems;

    public ListFilter() {
        filterItems = new boolean[MAX_SELECTIONS];

        //All Non Gust items are active by default
        filterItems[IDX_ENTERTAINMENT] = true;
        filterItems[IDX_HOSPITALITY] = true;
        filterItems[IDX_WATER] = true;
        filterItems[IDX_GUST] = false;
        filterItems[IDX_INFO] = true;
        filterItems[IDX_MYTENT] = true;
    }

    public boolean isEntertainment() {
        return filterItems[IDX_ENTERTAINMENT];
    }

    public void setEntertainment(boolean entertainment) {
        filterItems[IDX_ENTERTAINMENT] = entertainment;
    }

    public boolean isHospitality() {
        return filterItems[IDX_HOSPITALITY];
    }

    public void setHospitality(boolean hospitality) {
        filterItems[IDX_HOSPITALITY] = hospitality;

    }

    public boolean isWater() {
        return filterItems[IDX_WATER];
    }

    public void setWater(boolean water) {
        filterItems[IDX_WATER] = water;
    }

    public boolean isGust() {
        return filterItems[IDX_GUST];
    }

    public void setGust(boolean gust) {
        filterItems[IDX_GUST] = gust;
    }

    public boolean isInfo() {
        return filterItems[IDX_INFO];
    }

    public void setInfo(boolean info) {
        filterItems[IDX_INFO] = info;
    }

    public boolean isMyTent() {
        return filterItems[IDX_MYTENT];
    }

    public void setMyTent(boolean myTent) {
        filterItems[IDX_MYTENT] = myTent;
    }

    /**
     * Example: with water off and gust on, this returns (poitype <> "water") AND (poitype =
     * "entertainment" OR poitype = "hospitality" OR poitype = "info" OR poitype = "mytent") AND
     * curated = "true". With the defaults it returns only the OR group of the five types.
     */
    public String queryMerchant() {
        StringBuilder sb = new StringBuilder();
        //we need to know if we added any conditions
        //so we know if things added after need an AND condition instead of the OR condition
        boolean addedCondition = false;

        // Each type flag is either off, giving a <> test, or on, giving an = test, so
        // buildTypeQuery always appends at least one condition and this is always true.
        addedCondition = buildTypeQuery(sb);

        if (filterItems[IDX_GUST]) {
            if (addedCondition == true) {
                sb.append(" AND ");
            }
            // With all five types off, the type conditions are dropped and only curated = "true"
            // remains.
            if (!filterItems[IDX_ENTERTAINMENT] && !filterItems[IDX_HOSPITALITY] && !filterItems[IDX_WATER]
                    && !filterItems[IDX_INFO] && !filterItems[IDX_MYTENT]) {
                //just start a new string builder
                sb = new StringBuilder();
            }
            //we are either selecting other options with this gust vendor option,
            // or Gust Vendor is the only option
            sb.append(COLUMN_GUST_VENDOR);
            sb.append(" = \"");
            sb.append("true\"");
        }

        return sb.toString();
    }

    /**
     * Returns the type conditions alone; the gust flag has no effect here.
     */
    public String queryMerchantTypesOnly() {
        StringBuilder sb = new StringBuilder();

        buildTypeQuery(sb);

        return sb.toString();
    }

    /**
     * Appends two groups: first a parenthesised AND of <> tests for each type that is off, then,
     * joined by AND, a parenthesised OR of = tests for each type that is on. needAnAnd records
     * that the first group exists, and orHasBeenAdded that the second has opened. Example: all
     * five off gives (poitype <> "entertainment" AND ... AND poitype <> "mytent") with no OR
     * group, so rows of any other poitype, such as "mycar", still match.
     */
    private boolean buildTypeQuery(StringBuilder sb) {
        //we need a query that has NOT (using not equals here) Entertainment or Hospitality or Water
        boolean needAnAnd = false;
        boolean orHasBeenAdded = false;

        if (filterItems[IDX_ENTERTAINMENT] == false) {
            sb.append("(" + COLUMN_POITYPE + " <> \"" + MTYPE_ENTERTAINMENT + "\"");
            needAnAnd = true;
        }
        if (filterItems[IDX_HOSPITALITY] == false) {
            if (needAnAnd)
                sb.append(" AND ");
            else
                sb.append("(");
            needAnAnd = true;
            sb.append(COLUMN_POITYPE + " <> \"" + MTYPE_HOSPITALITY + "\"");
        }
        if (filterItems[IDX_WATER] == false) {
            if (needAnAnd)
                sb.append(" AND ");
            else
                sb.append("(");
            needAnAnd = true;
            sb.append(COLUMN_POITYPE + " <> \"" + MTYPE_WATER + "\"");
        }

        if (filterItems[IDX_INFO] == false) {
            if (needAnAnd)
                sb.append(" AND ");
            else
                sb.append("(");
            needAnAnd = true;
            sb.append(COLUMN_POITYPE + " <> \"" + MTYPE_INFO + "\"");
        }

        if (filterItems[IDX_MYTENT] == false) {
            if (needAnAnd)
                sb.append(" AND ");
            else
                sb.append("(");
            needAnAnd = true;
            sb.append(COLUMN_POITYPE + " <> \"" + MTYPE_MY_TENT + "\"");
        }

        if (needAnAnd) {
            //close the above negative condition sets
            sb.append(")");
        }

        if (filterItems[IDX_ENTERTAINMENT] == true) {
            orHasBeenAdded = true;
            if (needAnAnd)
                sb.append(" AND ");
            //from here on in, no need to keep track of the "AND"
            //and just the OR as there only needs to be one parenthesis
            sb.append("(" + COLUMN_POITYPE + " = \"" + MTYPE_ENTERTAINMENT + "\"");
        }
        if (filterItems[IDX_HOSPITALITY] == true) {
            if (orHasBeenAdded) {
                sb.append(" OR ");

            } else {
                if (needAnAnd)
                    sb.append(" AND ");
                sb.append("(");
            }
            orHasBeenAdded = true;
            sb.append(COLUMN_POITYPE + " = \"" + MTYPE_HOSPITALITY + "\"");
        }
        if (filterItems[IDX_WATER] == true) {
            if (orHasBeenAdded) {
                sb.append(" OR ");
            } else {
                if (needAnAnd)
                    sb.append(" AND ");
                sb.append("(");
            }

            orHasBeenAdded = true;
            sb.append(COLUMN_POITYPE + " = \"" + MTYPE_WATER + "\"");
        }
        if (filterItems[IDX_INFO] == true) {
            if (orHasBeenAdded) {
                sb.append(" OR ");
            } else {
                if (needAnAnd)
                    sb.append(" AND ");
                sb.append("(");
            }

            orHasBeenAdded = true;
            sb.append(COLUMN_POITYPE + " = \"" + MTYPE_INFO + "\"");
        }
        if (filterItems[IDX_MYTENT] == true) {
            if (orHasBeenAdded) {
                sb.append(" OR ");
            } else {
                if (needAnAnd)
                    sb.append(" AND ");
                sb.append("(");
            }

            orHasBeenAdded = true;
            sb.append(COLUMN_POITYPE + " = \"" + MTYPE_MY_TENT + "\"");
        }
        if (orHasBeenAdded) {
            sb.append(")");
        }

        //true if any condition was appended
        return (needAnAnd || orHasBeenAdded);
    }

    /**
     * Returns an empty string; no flag affects specials.
     */
    public String querySpecials() {
        StringBuilder sb = new StringBuilder();

        return sb.toString();
    }

    /**
     * Returns the live array, not a copy, so writes through it change this filter.
     */
    public boolean[] getFilterItems() {
        return filterItems;
    }

    /**
     * Stores the given array by reference. It needs at least MAX_SELECTIONS entries, or the
     * accessors and query builders throw ArrayIndexOutOfBoundsException; a null array makes them
     * throw NullPointerException.
     */
    public void setFilterItems(boolean[] filterItems) {
        this.filterItems = filterItems;
    }

    //enable only the categories present among the given merchants
    public void createFilterFromMerchants(List<Merchant> merchants) {
        // The gust flag keeps its value. An empty list leaves all five type flags off, which with
        // gust off yields a query of five <> tests.
        this.setEntertainment(false);
        this.setInfo(false);
        this.setHospitality(false);
        this.setWater(false);
        this.setMyTent(false);


        // Flags are only ever set to true inside the loop, so one merchant whose type checks are
        // true for several categories turns on each of them.
        for (Merchant m : merchants) {
            if (m.isEntertainment())
                this.setEntertainment(true);
            if (m.isHospitality())
                this.setHospitality(true);
            if (m.isWater())
                this.setWater(true);
            if (m.isInfo())
                this.setInfo(true);
            if (m.isMyTent())
                this.setMyTent(true);
        }
    }
}
