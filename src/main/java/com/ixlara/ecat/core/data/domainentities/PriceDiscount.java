/*
 * A quantity and amount pair that can pass between Android components as a Parcel. writeToParcel
 * and the Parcel constructor handle the same two fields in the same order.
 */
package com.ixlara.ecat.core.data.domainentities;

import android.os.Parcel;
import android.os.Parcelable;

public class PriceDiscount implements Parcelable{
    private int quantity;
    private float amount;

    public PriceDiscount() {
    }

    public float getAmount() {
        return amount;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public static final Creator<PriceDiscount> CREATOR = new Creator<PriceDiscount>() {
        @Override
        public PriceDiscount createFromParcel(Parcel p) {
            return new PriceDiscount(p);
        }

        @Override
        public PriceDiscount[] newArray(int size) {
            return new PriceDiscount[size];
        }
    };

    @Override
    public int describeContents () {
        return 0;
    }

    @Override
    public void writeToParcel (Parcel out, int flags) {
        out.writeInt(quantity);
        out.writeFloat(amount);
    }

    /**
     * Reads back in the order writeToParcel wrote: the int quantity first, then the float amount.
     * Swapping either side would misread both values.
     */
    public PriceDiscount(Parcel parcel){
        quantity = parcel.readInt();
        amount = parcel.readFloat();
    }
}
