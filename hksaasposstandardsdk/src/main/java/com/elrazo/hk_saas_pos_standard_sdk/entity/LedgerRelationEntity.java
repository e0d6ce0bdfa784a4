/*
 * Carries a ledger number, an amount and a receiver number, and converts them to a JSONObject or
 * to and from a Parcel. Only amt and receive_no travel in either form; ledger_no stays local to
 * the object.
 */
package com.elrazo.hk_saas_pos_standard_sdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class LedgerRelationEntity implements Parcelable {
    private String ledger_no;
    private String amt;
    private String receive_no;

    public String getLedger_no() {
        return ledger_no;
    }

    public void setLedger_no(String ledger_no) {
        this.ledger_no = ledger_no;
    }

    public String getAmt() {
        return amt;
    }

    public void setAmt(String amt) {
        this.amt = amt;
    }

    public String getReceiver_no() {
        return receive_no;
    }

    public void setReceiver_no(String receiver_no) {
        this.receive_no = receiver_no;
    }

    /**
     * Builds a new object with the keys amt and receive_no. A null field leaves its key out,
     * because JSONObject.put removes the mapping when the value is null.
     */
    public JSONObject getJSONObject(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("amt", amt);
            jsonObject.put("receive_no", receive_no);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes receive_no and then amt, and the Parcel constructor reads them back in this same
        // order, so changing one side without the other swaps the values. ledger_no is not
        // written, so it is null after unparcelling.
        parcel.writeString(receive_no);
        parcel.writeString(amt);
    }

    public static final Creator<LedgerRelationEntity> CREATOR = new Creator<LedgerRelationEntity>() {
        @Override
        public LedgerRelationEntity createFromParcel(Parcel source) {
            return new LedgerRelationEntity(source);
        }

        @Override
        public LedgerRelationEntity[] newArray(int size) {
            return new LedgerRelationEntity[size];
        }
    };

    private LedgerRelationEntity(Parcel parcel) {
        this.receive_no = parcel.readString();
        this.amt = parcel.readString();
    }

    public LedgerRelationEntity() {

    }


}
