/*
 * Wraps a list of Merchant objects so it can travel inside an Intent as a Parcelable.
 * writeToParcel writes the list as a typed list, and the Parcel constructor reads it back through
 * Merchant.CREATOR, so both sides must keep the same element type and order.
 */
package com.lanlerex.gustfinder.utils;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanlerex.gustfinder.database.Merchant;

import java.util.ArrayList;
import java.util.List;

public class ValuesListParcle implements Parcelable {
	private List<Merchant> values = new ArrayList<Merchant>();

    public ValuesListParcle() {
        values = new ArrayList<Merchant>();
    }
	
	
	public List<Merchant> getArrList() {
		return values;
	}
	public void setArrList(List<Merchant> mvalues) {
		this.values = mvalues;
	}


	@Override
	public int describeContents() {
		return 0;
	}


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(values);
	}
	
    public ValuesListParcle(Parcel in){
        // Reads into the list made by the field initializer, since this constructor does not
        // assign one itself.
        in.readTypedList(values, Merchant.CREATOR);
    }
		
	public static final Parcelable.Creator<ValuesListParcle> CREATOR = new Parcelable.Creator<ValuesListParcle>()
	{
		public ValuesListParcle createFromParcel(Parcel in) {
			return new ValuesListParcle(in); 
		}

		public ValuesListParcle[] newArray(int size) {
			return new ValuesListParcle[size];
		}
	};


}
