/*
 * Describes one room: id, name, icon, type, order, count, code, remark and state, plus a list of
 * RoomItem entries that each carry only an item name. The list starts null, and setItems stores
 * the caller's reference. getItems then returns that same list, so changes made through either
 * side are shared.
 */
package com.dallatro.smarthomecellphone.model;

import java.util.List;

public class Room {

    private int roomId;
    private String roomName;
    private String roomIcon;
    private String roomType;
    private int roomOrder;
    /**
     * Stored independently of items. Nothing here keeps it equal to items.size(), so the two can
     * disagree unless callers update both.
     */
    private int roomCount;
    private String roomCode;
    private String roomRemark;
    private int roomState;

    private List<RoomItem> items;

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public void setRoomIcon(String roomIcon) {
        this.roomIcon = roomIcon;
    }

    public String getRoomType() {
        return roomType;
    }

    public void setRoomType(String roomType) {
        this.roomType = roomType;
    }

    public void setRoomOrder(int roomOrder) {
        this.roomOrder = roomOrder;
    }

    public int getRoomCount() {
        return roomCount;
    }

    public void setRoomCount(int roomCount) {
        this.roomCount = roomCount;
    }

    public String getRoomCode() {
        return roomCode;
    }

    public void setRoomCode(String roomCode) {
        this.roomCode = roomCode;
    }

    public String getRoomRemark() {
        return roomRemark;
    }

    public void setRoomRemark(String roomRemark) {
        this.roomRemark = roomRemark;
    }

    public int getRoomState() {
        return roomState;
    }

    public void setRoomState(int roomState) {
        this.roomState = roomState;
    }

    public List<RoomItem> getItems() {
        return items;
    }

    public void setItems(List<RoomItem> items) {
        this.items = items;
    }


    /**
     * Declared static, so a RoomItem can be created without an enclosing Room, as in new
     * Room.RoomItem(). Its only field, the item name, starts null.
     */
    public static class RoomItem {
        private String itemName;

        public String getItemName() {
            return itemName;
        }

        public void setItemName(String itemName) {
            this.itemName = itemName;
        }
    }
}
