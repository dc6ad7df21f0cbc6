/*
 * Merchant holds one point of interest read from the merchants table: id, name, coordinates kept
 * as strings, a vendor flag, a type string, a description and a tfid that specials use to refer to
 * it. The is… checks and the three drawable or hue lookups all branch on poiType. Any type other
 * than the five known strings falls into each lookup's last branch. It can move between Android
 * components as a Parcelable, whose constructor must read fields in the order writeToParcel writes
 * them. It is also Serializable, which lets a Special that holds one be serialized.
 */
package com.lanlerex.gustfinder.database;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelvazo.rockingthedaisies.R;

import java.io.Serializable;

public class Merchant implements Parcelable, Serializable { 
    
    private long id;
    private String name;
    private String longtitude;
    private String latitude;
	/**
	 * Filled from the text curated column by MerchantsDataSource, and true only when that text is
	 * "true" in any letter case.
	 */
	private boolean gustVendor;	
	/**
	 * poiType is compared case-insensitively by every type check; tfid is the value the specials
	 * table's tfid column is matched against.
	 */
	private String poiType, description, tfid; 
	
	public boolean isInfo() {
	    // The literal comes first so a null poiType gives false instead of throwing; the other
	    // four is… checks follow the same pattern.
	    if ("info".equalsIgnoreCase(poiType)) {
	        return true;
	    } else {
	        return false;
	    }	   
	}
	
	public boolean isEntertainment() {
        if ("entertainment".equalsIgnoreCase(poiType)) {
            return true;
        } else {
            return false;
        }       
    }
    
	public boolean isHospitality() {
        if ("hospitality".equalsIgnoreCase(poiType)) {
            return true;
        } else {
            return false;
        }       
    }
	
    public boolean isMyTent() {
        if ("mytent".equalsIgnoreCase(poiType)) {
            return true;
        } else {
            return false;
        }       
    }
    
    public boolean isWater() {
        if ("water".equalsIgnoreCase(poiType)) {
            return true;
        } else {
            return false;
        }       
    }
    
    public String getTfid() {
        return tfid;
    }

    public void setTfid(String tfid) {
        this.tfid = tfid;
    }

    public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLongtitude() {
		return longtitude;
	}

	public void setLongtitude(String longtitude) {
		this.longtitude = longtitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public boolean isGustVendor() {
		return gustVendor;
	}

	public void setGustVendor(boolean gustVendor) {
		this.gustVendor = gustVendor;
	}

	public String getPoiType() {
		return poiType;
	}

	public void setPoiType(String poiType) {
		this.poiType = poiType;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

    @Override
    public String toString() { 
       return name;    
    }
      
    /**
     * Chooses a drawable by type, then by vendor flag, then by use. With dialog true it returns a
     * marker, with a separate gustomer variant for vendors. With dialog false it returns the list
     * icon, which is the same for vendors and non-vendors. Example: poiType "Water", gustVendor
     * true, dialog false returns R.drawable.water. A null or unrecognised poiType lands in the
     * final mytent branch.
     */
    public int getIconResource(boolean dialog) {
        int result;
        if ("entertainment".equalsIgnoreCase(poiType)) {
            if (gustVendor) {
                if (dialog) {
                    result = (R.drawable.dgustomer_entertainment_marker);
                } else {
                    result = (R.drawable.entertainment);
                }
            } else {
                if (dialog) {
                    result = (R.drawable.dentertainment_marker);
                } else {
                    result = (R.drawable.entertainment);
                }
            }
        } else if ("hospitality".equalsIgnoreCase(poiType)) {
            if (gustVendor) {
                if (dialog) {
                    result = (R.drawable.dgustomer_hospitality_marker);
                } else {
                    result = (R.drawable.hospitality);
                }
            } else {
                if (dialog) {
                    result = (R.drawable.dhospitality_marker);
                } else {
                    result = (R.drawable.hospitality);
                }
            }
        } else if ("water".equalsIgnoreCase(poiType)) {
            if (gustVendor) {
                if (dialog) {
                    result = (R.drawable.dgustomer_water_marker);
                } else {
                    result = (R.drawable.water);
                }
            } else {
                if (dialog) {
                    result = (R.drawable.dwater_marker);
                } else {
                    result = (R.drawable.water);
                }
            }
        } else if ("info".equalsIgnoreCase(poiType)) {
            if (gustVendor) {
                if (dialog) {
                    result = (R.drawable.dgustomer_info_marker);
                } else {
                    result = (R.drawable.info_list);
                }
            } else {
                if (dialog) {
                    result = (R.drawable.dinfo_marker);
                } else {
                    result = (R.drawable.info_list);
                }
            }
        } else {
            if (gustVendor) {
                if (dialog) {
                   result = (R.drawable.dgustomer_mytent_marker);
                } else {
                    result = (R.drawable.mytent);
                }
            } else {
                if (dialog) {
                    result = (R.drawable.dmytent_marker);
                } else {
                    result = (R.drawable.mytent);
                }
            }
        }
        return result;
    }

    /**
     * No-arg constructor used by cursorToMerchant, which then fills each field through the
     * setters.
     */
    public Merchant(){}
    
    // Constructor that takes a Parcel and gives you an object populated with it's values
    public Merchant(Parcel parcel) {
        // Must read the same types in the same order that writeToParcel writes them; adding a
        // field means inserting it at the matching position in both places, or every later field
        // shifts.
        id = parcel.readLong();
        name = parcel.readString();
        longtitude = parcel.readString();
        latitude = parcel.readString();
        
        // The flag travels as a one-element boolean array, so the array passed in must also have
        // length one to be filled.
        boolean[] vendorFlag = new boolean[1];
        parcel.readBooleanArray(vendorFlag);
        gustVendor = vendorFlag[0];
       
        poiType = parcel.readString();
        description = parcel.readString();
        tfid = parcel.readString();
    }

    @Override
    public int describeContents() {
        // Zero because none of the written values is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // We just need to write each field into the
        // parcel. When we read from parcel, they
        // will come back in the same order
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(longtitude);
        dest.writeString(latitude);
        
        // Wrapped in a one-element array; the Parcel constructor unpacks index 0.
        dest.writeBooleanArray(new boolean[] {gustVendor});
        
        dest.writeString(poiType);
        dest.writeString(description);
        dest.writeString(tfid);
    }

    // Now we need a Parcelable.Creator object
    public static final Parcelable.Creator<Merchant> CREATOR = new Parcelable.Creator<Merchant>() {

        @Override
        public Merchant createFromParcel(Parcel source) {
        
            // Android's unmarshalling looks up this public static CREATOR field by name and calls
            // it to rebuild a Merchant through the Parcel constructor.
            return new Merchant(source); // using parcelable constructor
        }

        @Override
        public Merchant[] newArray(int size) {
        
            // Only sizes the array; its elements stay null.
            return new Merchant[size];
        }
    };
    
    // Map marker hue for this merchant's type
    public float getColour() {
        // The type checks are mutually exclusive, so the order of the branches does not change the
        // result: water gives 240, mytent gives 30, and info, null or any other type gives 0.
        float result;
        
        if (this.isWater()) {
            result = 240.0F;
        } else if (this.isHospitality()) {
            result = 60.0F;
        } else if (this.isEntertainment()) {
            result = 120.0F;
        } else if (this.isMyTent()){
            result = 30.0F; 
        } else {
            result = 0.0F; 
        }
        return result;
    }
    
    public int getMarkerResourceId() {
        int result;
        
        // Unlike getIconResource, an unrecognised or null type falls back to the info pin here,
        // not the mytent one.
        if (this.isWater()) {
            result = R.drawable.pin_water;
        } else if (this.isHospitality()) {
            result = R.drawable.pin_hospitality;
        } else if (this.isEntertainment()) {
            result = R.drawable.pin_entertainment;
        } else if (this.isMyTent()){
            result = R.drawable.pin_mytent; 
        } else {
            result = R.drawable.pin_info; 
        }
        return result;
    }
}
