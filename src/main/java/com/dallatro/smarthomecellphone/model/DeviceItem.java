/*
 * Describes one device entry as a serializable bag of properties: numeric id, order and type, plus
 * name, image, address, room, serial and remark strings. No serialVersionUID is declared, so Java
 * computes one from the class shape. Adding, removing or retyping a field therefore changes it,
 * and previously serialized instances will no longer deserialize.
 */
package com.dallatro.smarthomecellphone.model;

import java.io.Serializable;

/**
 * 设备属性
 */
public class DeviceItem implements Serializable{
    private int itemId;
    private String itemName;
    private String itemImg;
    private String itemAddress;
    private int itemOrder;
    private int itemType;
    private String itemRoom;
    /**
     * The remark starts as an empty string rather than null, so getItemRemark returns "" until a
     * setter runs. setItemRemark(null) still stores null, so the non-null default holds only for
     * untouched instances.
     */
    private String itemRemark = "";
    private String itemSerial;


    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemImg() {
        return itemImg;
    }

    public void setItemImg(String itemImg) {
        this.itemImg = itemImg;
    }

    public void setItemAddress(String itemAddress) {
        this.itemAddress = itemAddress;
    }

    public String getItemSerial() {
        return itemSerial;
    }

    public void setItemSerial(String itemSerial) {
        this.itemSerial = itemSerial;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public int getItemOrder() {
        return itemOrder;
    }

    public void setItemOrder(int itemOrder) {
        this.itemOrder = itemOrder;
    }

    public String getItemRoom() {
        return itemRoom;
    }

    public void setItemRoom(String itemRoom) {
        this.itemRoom = itemRoom;
    }

    public String getItemRemark() {
        return itemRemark;
    }

    public void setItemRemark(String itemRemark) {
        this.itemRemark = itemRemark;
    }
}
