/*
 * Holds one room's listing data, read from a JSON object, together with the server address and
 * port used to reach the room. The JSON constructor chooses srvip and port either from explicit
 * keys or from one of two per-network address pairs, based on Utility.appBaseInfo.getIpType().
 * srvlist and serIndex form a rotation: each changeSerIpAndPort call overwrites srvip and port
 * with the next list entry and wraps around at the end. equals and hashCode look only at roomid
 * and roomname, so rooms differing in any other field still compare equal.
 */
package com.telvivex.xiaozhansdk.dal;

import com.telvivex.xiaozhansdk.util.Utility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Room implements Serializable {
    private static final long serialVersionUID = 4467805861747816136L;
    /**
     * Alternative servers cycled through by changeSerIpAndPort; it starts empty and the JSON
     * constructor never fills it, so rotation does nothing until setSrvlist or the returned list
     * supplies entries.
     */
    private List<TsIpAndPort> srvlist = new ArrayList<TsIpAndPort>();
    /**
     * Position of the next srvlist entry to use; it is only wrapped back into range at the start
     * of the next rotation call, so between calls it can equal or exceed the list size.
     */
    private int serIndex = 0;
    private int roomInCnt = 0;
    /**
     * Stays 0 both from this initializer and when the JSON lacks the key.
     */
    private int stagestartype = 0;
    private int hasDetail = 0;

    public int getRealroomid() {
        return realroomid;
    }

    public void setRealroomid(int realroomid) {
        this.realroomid = realroomid;
    }

    /**
     * Read with optInt, so a missing key gives 0 instead of ending the parse.
     */
    private int realroomid;
    private String password;
    private int regtime;
    /**
     * Upper-case field name; its setter assigns it without this, which works because the parameter
     * name differs in case.
     */
    private int LastModifyTime;

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getRegtime() {
        return regtime;
    }

    public void setRegtime(int regtime) {
        this.regtime = regtime;
    }

    public int getLastModifyTime() {
        return LastModifyTime;
    }

    public void setLastModifyTime(int lastModifyTime) {
        LastModifyTime = lastModifyTime;
    }

    public int getMiketime() {
        return miketime;
    }

    public void setMiketime(int miketime) {
        this.miketime = miketime;
    }

    private int miketime;

    /**
     * Leaves every field at its initializer or Java default, so roomflag is 0 and agentsrvlist is
     * null here, not the 6 and "" the JSON constructor would fill in.
     */
    public Room() {

    }

    /**
     * Every get read not guarded by has() throws on a missing key, and the catch swallows it. Fields
     * assigned before the failing key keep their values and the rest keep Java defaults. In that
     * case roomflag is 0 instead of 6, agentsrvlist and beginTime stay null, and srvip and port
     * may be unset.
     */
    public Room(JSONObject roomJSON) {
        try {
            this.roomid = roomJSON.getInt("roomid");
            this.roomname = roomJSON.getString("roomname");
            // The user count is read as a string and converted with Utility.toInt, unlike the
            // neighbouring counts which are read with getInt.
            this.usercount =
                    Utility.toInt(roomJSON.getString("usercount"));
            this.image = roomJSON.getString("image");
            this.roomexp = roomJSON.getInt("roomexp");
            this.isonline = roomJSON.getInt("isonline");
            this.tuijian = roomJSON.getInt("tuijian");
            this.onlineuser = roomJSON.getInt("onlineuser");
            this.mngerid = roomJSON.getInt("mngerid");
            this.level = roomJSON.getInt("level");
            this.mngeridname = roomJSON.getString("mngeridname");
            this.sex = roomJSON.getInt("sex");
            this.LastModifyTime =
                    roomJSON.getInt("LastModifyTime");
            this.miketime = roomJSON.getInt("miketime");
            this.regtime =
                    roomJSON.getInt("regtime");
            this.realroomid =
                    roomJSON.optInt("realroomid");
            this.password =
                    roomJSON.getString("password");
            // An explicit srvip wins; otherwise getIpType picks the pair: 0 reads roomipaddr_ctc,
            // any other value reads roomipaddr_cnc. Example: ipType 1 and no srvip key gives srvip
            // = the roomipaddr_cnc value.
            if (roomJSON.has("srvip") && roomJSON.get("srvip") != null) {
                this.srvip = roomJSON.getString("srvip");
            } else {
                if (Utility.appBaseInfo.getIpType() == 0) {
                    this.srvip = roomJSON.getString("roomipaddr_ctc");
                } else {
                    this.srvip = roomJSON.getString("roomipaddr_cnc");
                }
            }
            // Port is chosen independently of srvip by the same rule, so an explicit srvip can end
            // up paired with a per-network port, or the reverse.
            if (roomJSON.has("port") && roomJSON.get("port") != null) {
                this.port = roomJSON.getInt("port");
            } else {
                if (Utility.appBaseInfo.getIpType() == 0) {
                    this.port = roomJSON.getInt("port_ctc");
                } else {
                    this.port = roomJSON.getInt("port_cnc");
                }
            }
            // These four are read even when srvip and port were given explicitly; a missing one is
            // left empty (0 for a port) and parsing goes on.
            this.roomipaddr_ctc = roomJSON.optString("roomipaddr_ctc");
            this.port_ctc = roomJSON.optInt("port_ctc");
            this.roomipaddr_cnc = roomJSON.optString("roomipaddr_cnc");
            this.port_cnc = roomJSON.optInt("port_cnc");
            if (roomJSON.has("stagestartype") && roomJSON.get("stagestartype") != null) {
                this.stagestartype = roomJSON.getInt("stagestartype");
            } else {
                this.stagestartype = 0;
            }
            if (roomJSON.has("parterid") && roomJSON.get("parterid") != null) {
                this.parterid = roomJSON.getInt("parterid");
            } else {
                this.parterid = 0;
            }
            // Only when parsing reaches this line does a missing roomflag become 6; an earlier
            // failure leaves it 0.
            if (roomJSON.has("roomflag") && roomJSON.get("roomflag") != null) {
                this.roomflag = roomJSON.getInt("roomflag");
            } else {
                this.roomflag = 6;
            }
            // A missing list becomes an empty string rather than null, so code that reads it after
            // a complete parse gets a non-null value.
            if (roomJSON.has("agentsrvlist") && roomJSON.get("agentsrvlist") != null) {
                this.agentsrvlist = roomJSON.getString("agentsrvlist");
            } else {
                this.agentsrvlist = "";
            }
            // No fallback here, so beginTime stays null whenever the key is absent.
            if (roomJSON.has("beginTime")) {
                this.beginTime = roomJSON.getString("beginTime");
            }
        } catch (Exception exp) {
        }
    }

    public int getStagestartype() {
        return stagestartype;
    }

    public void setStagestartype(int stagestartype) {
        this.stagestartype = stagestartype;
    }

    /**
     * roomid and roomname together define equality and the hash code.
     */
    private int roomid;              //房间id
    private int parterid;            //厅主id
    private String roomname;
    private int usercount;                 //用户总数
    private String image;            //头像
    public int getRoomid() {
        return roomid;
    }

    public void setRoomid(int roomid) {
        this.roomid = roomid;
    }

    public String getRoomname() {
        return roomname;
    }

    public void setRoomname(String roomname) {
        this.roomname = roomname;
    }

    public int getUsercount() {
        return usercount;
    }

    public void setUsercount(int usercount) {
        this.usercount = usercount;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getRoomexp() {
        return roomexp;
    }

    public void setRoomexp(int roomexp) {
        this.roomexp = roomexp;
    }

    public int getIsonline() {
        return isonline;
    }

    public void setIsonline(int isonline) {
        this.isonline = isonline;
    }

    public String getSrvip() {
        return srvip;
    }

    /**
     * Also called by changeSerIpAndPort, which overwrites whatever address the JSON constructor
     * chose.
     */
    public void setSrvip(String srvip) {
        this.srvip = srvip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    private int roomexp;             //经验
    private int isonline;
    private String srvip;       //服务器地址
    private int port;           //服务器端口
    private int tuijian;
    private int onlineuser;
    private int mngerid;
    private int level;
    private String mngeridname; //厅主花名
    private String beginTime; //直播开始时间
    private int sex;


    private int roomflag;  // 缺省为6

    private String roomipaddr_ctc;
    private int port_ctc;
    private String roomipaddr_cnc;
    private int port_cnc;
    private String agentsrvlist; //代理服务器列表

    public int getTuijian() {
        return tuijian;
    }

    public void setTuijian(int tuijian) {
        this.tuijian = tuijian;
    }

    public int getOnlineuser() {
        return onlineuser;
    }

    public void setOnlineuser(int onlineuser) {
        this.onlineuser = onlineuser;
    }

    public int getMngerid() {
        return mngerid;
    }

    public void setMngerid(int mngerid) {
        this.mngerid = mngerid;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getMngeridname() {
        return mngeridname;
    }

    public void setMngeridname(String mngeridname) {
        this.mngeridname = mngeridname;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getParterid() {
        return parterid;
    }

    public void setParterid(int parterid) {
        this.parterid = parterid;
    }

    public int getRoomflag() {
        return roomflag;
    }

    public void setRoomflag(int roomflag) {
        this.roomflag = roomflag;
    }

    public String getAgentsrvlist() {
        return agentsrvlist;
    }

    public void setAgentsrvlist(String agentsrvlist) {
        this.agentsrvlist = agentsrvlist;
    }

    public List<TsIpAndPort> getSrvlist() {
        return srvlist;
    }

    /**
     * Replaces the list reference without resetting serIndex, so the next rotation starts at
     * serIndex modulo the new list's size.
     */
    public void setSrvlist(List<TsIpAndPort> srvlist) {
        this.srvlist = srvlist;
    }

    public String getRoomipaddr_ctc() {
        return roomipaddr_ctc;
    }

    public void setRoomipaddr_ctc(String roomipaddr_ctc) {
        this.roomipaddr_ctc = roomipaddr_ctc;
    }

    public int getPort_ctc() {
        return port_ctc;
    }

    public void setPort_ctc(int port_ctc) {
        this.port_ctc = port_ctc;
    }

    public String getRoomipaddr_cnc() {
        return roomipaddr_cnc;
    }

    public void setRoomipaddr_cnc(String roomipaddr_cnc) {
        this.roomipaddr_cnc = roomipaddr_cnc;
    }

    public int getPort_cnc() {
        return port_cnc;
    }

    public void setPort_cnc(int port_cnc) {
        this.port_cnc = port_cnc;
    }

    // 依次轮换到服务器列表中的下一个地址
    public void changeSerIpAndPort() {
        // A null or empty list leaves srvip, port and serIndex unchanged.
        if (srvlist == null || srvlist.size() == 0) {
            return;
        }

        // The modulo also brings the index back into range after setSrvlist has installed a
        // shorter list, e.g. index 5 with two entries becomes 1.
        if (serIndex >= srvlist.size()) {
            serIndex = serIndex % srvlist.size();
        }

        // Once the list is non-empty and the modulo has run, this test always passes.
        if (serIndex < srvlist.size()) {
            TsIpAndPort ipAndPort = srvlist.get(serIndex);
            setSrvip(ipAndPort.getIpaddress());
            setPort(ipAndPort.getPort());
            // Advancing only after the copy means the entry just applied is the one at serIndex -
            // 1.
            serIndex++;
        }
    }

    public int getRoomInCnt() {
        return roomInCnt;
    }

    public void setRoomInCnt(int roomInCnt) {
        this.roomInCnt = roomInCnt;
    }

    public int getHasDetail() {
        return hasDetail;
    }

    public void setHasDetail(int hasDetail) {
        this.hasDetail = hasDetail;
    }

    @Override
    public String toString() {
        return "Room [roomid=" + roomid + ", roomname=" + roomname + ", usercount=" + usercount + ", image=" + image
                + ", roomexp=" + roomexp + ", isonline=" + isonline + ", srvip=" + srvip + ", port=" + port + ", tuijian=" + tuijian
                + ", onlineuser=" + onlineuser + ", mngerid=" + mngerid + ", level=" + level + ", parterid=" + parterid
                + ", mngeridname=" + mngeridname + ", beginTime=" + beginTime + ", sex=" + sex + ", roomflag=" + roomflag
                + ", realroomid=" + realroomid + ", password=" + password + ", regtime=" + regtime + ", LastModifyTime=" + LastModifyTime
                + ", miketime=" + miketime + ", roomipaddr_ctc=" + roomipaddr_ctc + ", port_ctc=" + port_ctc
                + ", roomipaddr_cnc=" + roomipaddr_cnc + ", port_cnc=" + port_cnc + ", agentsrvlist=" + agentsrvlist
                + ", srvlist=" + srvlist + ", serIndex=" + serIndex + ", roomInCnt=" + roomInCnt
                + ", stagestartype=" + stagestartype + ", hasDetail=" + hasDetail + "]";
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (this == obj) {
            result = true;
        } else if (!(obj instanceof Room)) {
            result = false;
        } else {
            Room room = (Room) obj;
            String name = this.getRoomname();
            if (this.roomid == room.getRoomid()
                    && (name == null ? room.getRoomname() == null : name.equals(room.getRoomname()))) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing the same two fields: roomid 10 with a null name gives 10 * 37
        // + 0 = 370. Large values wrap silently in int arithmetic.
        int name = this.roomname != null ? this.roomname.hashCode() : 0;
        return this.roomid * 37 + name;
    }

}
