/*
 * Carries the item, server, role and pass-through data of one game purchase, and moves it between
 * activities as a Parcelable. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them, so the two must change together. CREATOR is what the Android runtime
 * uses to rebuild an instance, for example after AYSDK.pay puts one into an Intent under the key
 * "LPGamePayInfo".
 */
package com.ay.sdk.api;

import android.os.Parcel;
import android.os.Parcelable;

public class AYGamePayInfo implements Parcelable {



    /**
     * 商品的标识
     */
    public String itemCode;

    /**
     * cp透传的信息
     */
    public String param;

    /**
     * 商品的名称
     */
    public String itemName;

    public String passport;

    /**
     * 服ID
     */
    public String serverCode;

    /**
     * 商品说明
     */
    public String des;

    /**
     * 角色ID
     */
    public String roleId;

    /**
     * Any extra value; it is written with Parcel.writeValue, so it must be a type Parcel can
     * write, or writeToParcel throws at runtime.
     */
    public Object other;

    public AYGamePayInfo() {

    }



    /**
     * Reads seven strings and then one value, in the same order writeToParcel uses; reading in a
     * different order would shift every field.
     */
    public AYGamePayInfo(Parcel in) {
        itemCode = in.readString();
        param = in.readString();
        itemName = in.readString();
        passport = in.readString();
        serverCode = in.readString();
        des = in.readString();
        roleId = in.readString();
        // This class's loader is passed so that a Parcelable or Serializable stored in other can
        // be rebuilt.
        other = in.readValue(AYGamePayInfo.class.getClassLoader());
    }

    public static final Creator<AYGamePayInfo> CREATOR = new Creator<AYGamePayInfo>() {
        @Override
        public AYGamePayInfo createFromParcel(Parcel in) {
            return new AYGamePayInfo(in);
        }

        @Override
        public AYGamePayInfo[] newArray(int size) {
            return new AYGamePayInfo[size];
        }
    };

    public String getDes() {
        return des;
    }

    public String getItemCode() {
        return itemCode;
    }

    public String getItemName() {
        return itemName;
    }

    public Object getOther() {
        return other;
    }

    public String getParam() {
        return param;
    }

    public String getPassport() {
        return passport;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getServerCode() {
        return serverCode;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setOther(Object other) {
        this.other = other;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public void setPassport(String passport) {
        this.passport = passport;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setServerCode(String serverCode) {
        this.serverCode = serverCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(itemCode);
        dest.writeString(param);
        dest.writeString(itemName);
        dest.writeString(passport);
        dest.writeString(serverCode);
        dest.writeString(des);
        dest.writeString(roleId);
        dest.writeValue(other);
    }

    @Override
    public String toString() {
        // The label printed is LPGamePayInfo, the same name AYSDK.pay uses as the bundle key; null
        // fields print as the text null.
        return "LPGamePayInfo{" +
                "itemCode='" + itemCode + '\'' +
                ", param='" + param + '\'' +
                ", itemName='" + itemName + '\'' +
                ", passport='" + passport + '\'' +
                ", serverCode='" + serverCode + '\'' +
                ", des='" + des + '\'' +
                ", roleId='" + roleId + '\'' +
                ", other=" + other +
                '}';
    }
}
