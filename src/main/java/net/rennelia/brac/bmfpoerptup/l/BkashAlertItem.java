/*
 * Holds one line of a bKash confirmation: a label and amount for the payment, a label and amount
 * for the balance left, and a name. It carries them between Android components as a Parcelable.
 * createFromParcel reads the five values in the order writeToParcel writes them: string, int,
 * string, int, string.
 */
package net.rennelia.brac.bmfpoerptup.l;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One line of the Bangla confirmation: what was paid now and the balance it leaves.
 */
public class BkashAlertItem implements Parcelable {
    private final String transLabel;
    private final int transValue;
    private final String balLabel;
    private final int balValue;
    private final String name;

    public BkashAlertItem(String transLabel, int transValue, String balLabel, int balValue, String name) {
        this.transLabel = transLabel;
        this.transValue = transValue;
        this.balLabel = balLabel;
        this.balValue = balValue;
        this.name = name;
    }

    public static final Creator<BkashAlertItem> CREATOR = new Creator<BkashAlertItem>() {
        @Override
        public BkashAlertItem createFromParcel(Parcel in) {
            // Argument order mirrors the write order; changing one side without the other mixes
            // labels with values.
            return new BkashAlertItem(in.readString(), in.readInt(), in.readString(), in.readInt(), in.readString());
        }

        @Override
        public BkashAlertItem[] newArray(int size) {
            return new BkashAlertItem[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(transLabel);
        out.writeInt(transValue);
        out.writeString(balLabel);
        out.writeInt(balValue);
        out.writeString(name);
    }

    public String getTransLabel() {
        return transLabel;
    }

    public int getTransValue() {
        return transValue;
    }

    public String getBalLabel() {
        return balLabel;
    }

    public int getBalValue() {
        return balValue;
    }

    public String getName() {
        return name;
    }
}
