/*
 * Builds one user entry of a room ranking list from a JSON object. The one-argument constructor
 * reads a fixed set of six user and rank keys. The typed constructor reads one of two layouts:
 * type 1 adds stage and gift data, and type 2 adds a consumption value. All numeric fields are
 * Integer, so a field that was never read stays null rather than 0. Parsing stops at the first
 * missing key: the JSONException is printed, fields read earlier keep their values, and the rest
 * stay null.
 */
package com.telvivex.xiaozhansdk.dal;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomRich implements Serializable {

    private static final long serialVersionUID = 4467805861747816136L;

    /**
     * All six keys are required. Example: with no "viprank" key, userid through richrank are set
     * while viprank and compererank remain null.
     */
    public RoomRich(JSONObject jsonObject) {
        try {
            this.userid = jsonObject.getInt("userid");
            this.username = jsonObject.getString("username");
            this.avarter = jsonObject.getString("avarter");
            this.richrank = jsonObject.getInt("richrank");
            this.viprank = jsonObject.getInt("viprank");
            this.compererank = jsonObject.getInt("compererank");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //根据type解析不同榜单的数据
    public RoomRich(JSONObject jsonObject, int type) {
        try {
            if (type == 1) {
                this.userid = jsonObject.getInt("userid");
                this.username = jsonObject.getString("username");
                this.avarter = jsonObject.getString("avarter");
                this.richrank = jsonObject.getInt("richrank");
                this.viprank = jsonObject.getInt("viprank");
                this.compererank = jsonObject.getInt("compererank");
                this.stageid = jsonObject.getInt("stageid");
                this.stagenum = jsonObject.getInt("stagenum");
                this.stagename = jsonObject.getString("stagename");
                // The gift path comes from the key "giftPic", which does not match the field's
                // name.
                this.giftpath = jsonObject.getString("giftPic");
            } else if (type == 2) {
                this.userid = jsonObject.getInt("userid"); //用户id
                this.username = jsonObject.getString("username");//用户昵称
                this.avarter = jsonObject.getString("avarter");//用户头像
                this.richrank = jsonObject.getInt("richrank");//财富等级
                // Type 2 fills viprank from the JSON key "userrank"; the userrank field itself is
                // never set by either constructor and stays null unless setUserrank is called.
                this.viprank = jsonObject.getInt("userrank");//贵族等级
                this.consumption = jsonObject.getInt("consumption");//消费值
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Getters return the Integer itself, so a caller that unboxes an unparsed field to int gets a
     * NullPointerException.
     */
    private Integer userid;

    private String username;

    private String avarter;

    private Integer richrank;

    private Integer compererank;

    /**
     * Filled only by the type 2 layout.
     */
    private Integer consumption; //用户消费值
    private Integer userrank;  //用户等级
    private Integer viprank;  //用户贵族等级
    /**
     * No constructor reads this field; it is set only through its setter.
     */
    private String headimagepath;


    /**
     * The four stage and gift fields below are filled only by the type 1 layout.
     */
    private Integer stageid;    //关卡ID
    private Integer stagenum;   //关卡序号
    private String stagename;   //关卡名称
    private String giftpath;    //礼物路径

    public Integer getUserid() {
        return userid;
    }

    public void setUserid(Integer userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAvarter() {
        return avarter;
    }

    public void setAvarter(String avarter) {
        this.avarter = avarter;
    }

    public Integer getRichrank() {
        return richrank;
    }

    public void setRichrank(Integer richrank) {
        this.richrank = richrank;
    }

    public Integer getCompererank() {
        return compererank;
    }

    public void setCompererank(Integer compererank) {
        this.compererank = compererank;
    }

    public String getHeadimagepath() {
        return headimagepath;
    }

    public void setHeadimagepath(String headimagepath) {
        this.headimagepath = headimagepath;
    }

    public Integer getUserrank() {
        return userrank;
    }

    public void setUserrank(Integer userrank) {
        this.userrank = userrank;
    }

    public Integer getViprank() {
        return viprank;
    }

    public void setViprank(Integer viprank) {
        this.viprank = viprank;
    }


    public Integer getStageid() {
        return stageid;
    }

    public void setStageid(Integer stageid) {
        this.stageid = stageid;
    }

    public Integer getStagenum() {
        return stagenum;
    }

    public void setStagenum(Integer stagenum) {
        this.stagenum = stagenum;
    }

    public String getStagename() {
        return stagename;
    }

    public void setStagename(String stagename) {
        this.stagename = stagename;
    }

    public String getGiftpath() {
        return giftpath;
    }

    public void setGiftpath(String giftpath) {
        this.giftpath = giftpath;
    }


    public Integer getConsumption() {
        return consumption;
    }

    public void setConsumption(Integer consumption) {
        this.consumption = consumption;
    }

    @Override
    public String toString() {
        return "RoomRich [userid=" + userid + ", username=" + username + ", avarter=" + avarter
                + ", richrank=" + richrank + ", compererank=" + compererank + ", headimagepath="
                + headimagepath + ", consumption=" + consumption + ", userrank=" + userrank
                + ", viprank=" + viprank + ", stageid=" + stageid + ", stagenum=" + stagenum
                + ", stagename=" + stagename + ", giftpath=" + giftpath + "]";
    }



}
