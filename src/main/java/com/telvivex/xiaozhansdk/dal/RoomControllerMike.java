/*
 * Mutable record of the current mic-slot state in a room: the user holding the slot, the operation
 * kind, the slot index, the room server's ip and port, the audio and video states, and whether the
 * entry is current.
 */
package com.telvivex.xiaozhansdk.dal;

public class RoomControllerMike {

    /**
     * 0 both before any assignment and after initRoomControllerMike.
     */
    private int maiUserId = 0; // 当前麦序用户Id
    private int opKind; // 当前操作类型
    private int port; // room服务器端口号
    private int maiIndex; // 麦序索引
    private String ip; // room服务器ip地址
    private int audioState;   // 音频状态
    private int videoState;   // 视频状态
    private int roomId;       // 房间id
    public boolean isCurrent(){
        return isCurrent;
    }

    public void setIsCurrent(boolean isCurrent){
        this.isCurrent = isCurrent;
    }

    /**
     * Neither constructor sets this flag and initRoomControllerMike does not reset it; it changes
     * only through setIsCurrent.
     */
    private boolean isCurrent;
    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public int getAudioState() {
        return audioState;
    }

    public void setAudioState(int audioState) {
        this.audioState = audioState;
    }

    public int getVideoState() {
        return videoState;
    }

    public void setVideoState(int videoState) {
        this.videoState = videoState;
    }

    /**
     * Leaves ip null, whereas initRoomControllerMike sets it to an empty string.
     */
    public RoomControllerMike() {
    }


    /**
     * audioState, videoState and isCurrent are not parameters, so they keep their defaults of 0, 0
     * and false.
     */
    public RoomControllerMike( int maiUserId, int opKind, int port,
                               int maiIndex, String ip, int roomId) {
        super();
        this.maiUserId = maiUserId;
        this.opKind = opKind;
        this.port = port;
        this.maiIndex = maiIndex;
        this.ip = ip;
        this.roomId = roomId;
    }

    public int getMaiUserId() {
        return maiUserId;
    }

    public void setMaiUserId(int maiUserId) {
        this.maiUserId = maiUserId;
    }

    public int getOpKind() {
        return opKind;
    }

    public void setOpKind(int opKind) {
        this.opKind = opKind;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getMaiIndex() {
        return maiIndex;
    }

    public void setMaiIndex(int maiIndex) {
        this.maiIndex = maiIndex;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    /**
     * Clears the six slot and server fields, setting ip to an empty string, but leaves audioState,
     * videoState and isCurrent as they were; a full reset needs those setters too.
     */
    public void initRoomControllerMike() {
        maiUserId = 0;
        opKind = 0;
        port = 0;
        maiIndex = 0;
        ip = "";
        roomId = 0;
    }

    @Override
    public String toString() {
        return "RoomControllerMike [maiUserId=" + maiUserId + ", opKind="
                + opKind + ", port=" + port + ", maiIndex=" + maiIndex
                + ", ip=" + ip + ", audioState=" + audioState + ", videoState=" + videoState
                + ", roomId=" + roomId + ", isCurrent=" + isCurrent + "]";
    }

}
