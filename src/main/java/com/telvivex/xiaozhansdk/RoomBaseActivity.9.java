package com.telvivex.xiaozhansdk;

import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.animation.Animation;
import android.webkit.JavascriptInterface;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TianGe9158.AVModule;
import com.telvivex.xiaozhansdk.adapter.RoomUserListAdapter;
import com.telvivex.xiaozhansdk.dal.Car;
import com.telvivex.xiaozhansdk.dal.HornMess;
import com.telvivex.xiaozhansdk.dal.Room;
import com.telvivex.xiaozhansdk.dal.RoomControllerMike;
import com.telvivex.xiaozhansdk.dal.UIFace;
import com.telvivex.xiaozhansdk.dal.User;
import com.telvivex.xiaozhansdk.data.ApiClient;
import com.telvivex.xiaozhansdk.fragment.PagerGiftFragment;
import com.telvivex.xiaozhansdk.sockets.SocketsServer;
import com.telvivex.xiaozhansdk.sockets.UserHasAuth;
import com.telvivex.xiaozhansdk.sockets.UserInfoEx;
import com.telvivex.xiaozhansdk.sqillite.UserAttentTableManager;
import com.telvivex.xiaozhansdk.util.MyLog;
import com.telvivex.xiaozhansdk.util.RoomUtils;
import com.telvivex.xiaozhansdk.util.Utility;
import com.telvivex.xiaozhansdk.view.MyWebView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

public class RoomBaseActivity extends TelvivexBaseActivity {

    //私有变量
    private UserAttentTableManager attDb;
    //房间基本信息对象
    protected Room _room;
    private SocketsServer socketThread;
    private static AVModule aVModule = null;
    private int __hasVedio = 0;
    protected RoomBaseActivity instance;

    private User managerDetail;//房间详情
    /**
     * Static, so shared by every instance of this activity.
     */
    private static int marqCount = 0;//轮播下表
    private static int albumCount = 0;
    private static int timerCount = 0;//定时器
    private static int[] rateMiss = new int[3];


    /**
     * Stops media and the socket first and clears both chat pages. Only then does it start the
     * socket again in the background.
     */
    private void reLoginRoom() {
        if (null != aVModule) {
            closeAvmodule();
        }
        if (socketThread != null) {
            socketThread.safeStop();
        }

        String p_mess = "javascript:clear()";
        if (chartViewPrivate != null) {
            chartViewPrivate.loadUrl(p_mess);

        }
        if (chartView != null) {
            chartView.loadUrl(p_mess);
        }
        GetDataTask task = new GetDataTask();
        task.execute();

    }

    private class GetDataTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPostExecute(String result) {
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                socketThread = SocketsServer.getInstance();

                // The activity and room are assigned before start so the started socket uses the
                // current ones. A failure is only logged, and onPostExecute does nothing.
                socketThread.activity = instance;
                socketThread.room = _room;
                socketThread.start();
            } catch (Exception e) {
                MyLog.e("RoomBaseActivity", "启动SocketsServer:" + e.toString());
            }
            Log.e("GetDataTask start", "*************************************************");
            return "";
        }

    }

    private ImageView roomHeartImg;
    private TextView roomHeartText;

    /**
     * 是否关注取消
     */
    private class getAttentRoomList extends
            AsyncTask<String, Void, List<Room>> {
        @Override
        protected void onPostExecute(List<Room> attRooms) {
            // A failed or empty result always shows the unfollowed state. Otherwise the local
            // table, refreshed with this list, decides.
            if (attRooms != null && attRooms.size() > 0) {
                attDb.insert(attRooms);
                if (attDb.containRoom(_room.getRoomid())) {
                    roomHeartImg.setSelected(true);
                    roomHeartText.setText("取消关注");
                } else {
                    roomHeartImg.setSelected(false);
                    roomHeartText.setText("+关注");
                }
            } else {
                roomHeartImg.setSelected(false);
                roomHeartText.setText("+关注");
            }
        }

        @Override
        protected List<Room> doInBackground(String... param) {
            List<Room> fans = null;
            try {
                Map<String, String> params = new HashMap<String, String>();
                params.put("userId", param[0]);
                params.put("pageNo", "0");
                // Asks for a single page of Integer.MAX_VALUE entries so the whole follow list
                // arrives in one call.
                params.put("pageSize", String.valueOf(Integer.MAX_VALUE));
                params.put("sid", "2");
                ApiClient client = ApiClient.getInstance();
                fans = client.getAttentionRoomList(instance, params);
            } catch (Exception e) {
                MyLog.e("RoomBaseActivity", "getAttentRoomList:" + e.toString());
            }
            return fans;
        }
    }


    private class MyTask extends TimerTask {
        @Override
        public void run() {
            if (aVModule != null) {
                timerCount++;
                int rate = aVModule.GetNetRate();
                // Only the lowest 8 bits of GetNetRate are kept, so down_rate is always 0..255.
                // For example, 0x1234 gives 0x34, which is 52.
                int down_rate = rate & 0xff;
                // Stores only the last three samples in a ring indexed by timerCount % 3. For
                // example, ticks 4, 5 and 6 write to slots 1, 2 and 0. The array is static, so
                // samples outlive a single instance of this activity.
                rateMiss[timerCount % 3] = down_rate;
                System.err.println("============rateMiss*************" + down_rate);
                // changeTsInfo fires on every tick for as long as all three stored samples stay
                // above 10. It is not limited to the first crossing.
                if (rateMiss[0] > 10 && rateMiss[1] > 10 && rateMiss[2] > 10) {
                    changeTsInfo();
                }

            }
        }

    }

//===============队列轮播=======================

    private ImageSwitcher imageSwitcher;

    private class AlbumTask extends TimerTask {
        @Override
        public void run() {

            if ((albumCount % 4) == 0) {
                imageSwitcher.setInAnimation(ani1);
            } else if ((albumCount % 4) == 0) {
                imageSwitcher.setInAnimation(ani2);
            } else if ((albumCount % 4) == 0) {
                imageSwitcher.setInAnimation(ani3);
            } else {
                imageSwitcher.setInAnimation(ani4);
            }
            // Needs a non-empty profile list, because a size of 0 makes the modulo throw
            // ArithmeticException. albumCount is static, so the rotation continues from where a
            // previous run left off.
            int pos = albumCount % managerDetail.getProfileList().size();
            albumCount++;
            Message msg = new Message();
            Bundle b = new Bundle();
            b.putInt("code", 114);
            b.putString("message", managerDetail.getProfileList().get(pos));
            msg.setData(b);
            handler.sendMessage(msg);
        }
    }

    private Animation ani1;
    private Animation ani2;
    private Animation ani3;
    private Animation ani4;

    //砸蛋动画
    private class EggTask extends TimerTask {
        @Override
        public void run() {
            Message msg = new Message();
            Bundle b = new Bundle();
            b.putInt("code", 110);
            msg.setData(b);
            getHandler().sendMessage(msg);
            try {
                // The sleep blocks the thread running this task for 10 s between code 110 and code
                // 111. If it is interrupted, code 111 is sent at once.
                Thread.sleep(10000);
            } catch (Exception e) {
            }
            Message msg2 = new Message();
            Bundle b2 = new Bundle();
            b2.putInt("code", 111);
            msg2.setData(b2);
            getHandler().sendMessage(msg2);

        }
    }

//跑马灯

    private List<HornMess> hornMessList = new ArrayList<HornMess>();

    private class MarqTask extends TimerTask {
        @Override
        public void run() {
            if (hornMessList != null && hornMessList.size() > 0) {
                int curPos = marqCount % hornMessList.size();
                HornMess hornMess = hornMessList.get(curPos);
                Message msg = new Message();
                Bundle b = new Bundle();
                b.putInt("code", 113);
                b.putString("message", hornMess.getMessage());
                b.putString("imageUrl", hornMess.getImageUrl());
                msg.setData(b);
                handler.sendMessage(msg);
            } else {
                Message msg = new Message();
                Bundle b = new Bundle();
                b.putInt("code", 113);
                msg.setData(b);
                handler.sendMessage(msg);
            }
            marqCount++;
            if (hornMessList != null && hornMessList.size() > 0) {
                // The queue is dropped after size*3 ticks, which is about three showings of each
                // message. For example, with 2 messages marqCount resets and the list clears after
                // 6 ticks. Size is reread on each tick, so items added meanwhile lengthen the
                // cycle.
                if (marqCount >= hornMessList.size() * 3) {
                    marqCount = 0;
                    hornMessList.clear();
                }
            }
        }
    }



    //翻牌
    private class FlipTask extends TimerTask {
        @Override
        public void run() {
            Message msg = new Message();
            Bundle b = new Bundle();
            b.putInt("code", 119);
            msg.setData(b);
            handler.sendMessage(msg);
        }
    }

    private List<UIFace> faceList;

    public List<UIFace> getFaceList() {
        return faceList;
    }

    public void setFaceList(List<UIFace> _faceList) {
        faceList = _faceList;
    }


    /**
     * 3 is only the initial capacity, not a limit.
     */
    public List<RoomControllerMike> roomControllerMikeList = new ArrayList<RoomControllerMike>(3);
    private LinearLayout webPopActionView;
    private PopupWindow popWebWindow;
    private RelativeLayout mView;
    private RoomUserListAdapter mListViewAdapter;
    private PagerGiftFragment pagerGiftFragment;
    private Boolean _isJsFinish = false, _isJsFinishPrivate = false;

    private class GoInRoom extends AsyncTask<String, Void, Room> {
        public GoInRoom() {
        }

        @Override
        protected Room doInBackground(String... param) {
            Room roomReturn = null;
            try {
                ApiClient client = ApiClient.getInstance();
                roomReturn = client.findRoomById(instance, param[0]);
            } catch (Exception e) {
                MyLog.e("RoomBaseActivity", "GoInRoom:" + e.toString());
            }
            return roomReturn;
        }

        @Override
        protected void onPostExecute(Room rel) {

            // If the lookup fails, the dialog text changes and the activity finishes.
            if (null == rel) {
                Utility.changeProgressDialog("请稍候", "获取房间信息失败...");
                instance.finish();
                return;
            } else {

                _room = rel;
                // Only a roomflag of 2 sets isXiaoZhan.
                if (_room.getRoomflag() == 2)
                    isXiaoZhan = true;
                else
                    isXiaoZhan = false;

                GetDataTask task = new GetDataTask();
                task.execute();
                pagerGiftFragment.setRoomAndRefresh(_room.getParterid());

            }
        }
    }


    private class GoNewRoom extends AsyncTask<String, Void, Room> {
        private int newRoomId;

        public GoNewRoom(int newRoomid) {
            newRoomId = newRoomid;
        }

        @Override
        protected Room doInBackground(String... param) {
            Room roomReturn = null;
            try {
                ApiClient client = ApiClient.getInstance();
                roomReturn = client.findRoomById(instance, param[0]);
            } catch (Exception e) {
                MyLog.e("RoomBaseActivity", "" + e.toString());
            }
            return roomReturn;
        }

        @Override
        protected void onPostExecute(Room rel) {
            Utility.closeProgressDialog();
            // A roomid of 0 counts as not found, the same as null.
            if (rel == null || rel.getRoomid() == 0) {
                String mess = "房间转移失败,未找到目标房间!";
                chartView.loadUrl("javascript:appendItem('" + mess + "')");
            } else if (rel.getRoomid() == newRoomId) {
                imageSwitcher.removeAllViews();
                _room = rel;
                __hasVedio = 0;
                for (RoomControllerMike controllerMike : roomControllerMikeList) {
                    closeAvmodule(controllerMike);
                }
                mListViewAdapter.setRoomUserId(_room.getMngerid());
                mListViewAdapter.setRoomFlag(_room.getRoomflag());
                socketThread.safeStop();
                String p_mess = "javascript:clear()";
                chartViewPrivate.loadUrl(p_mess);
                chartView.loadUrl(p_mess);
                getUserDetail(String.valueOf(rel.getMngerid()));
            } else {
                String mess = "房间转移失败,未找到目标房间!";
                chartView.loadUrl("javascript:appendItem('" + mess + "')");
            }

        }
    }


    private class GoUserCar extends AsyncTask<String, Void, List<Car>> {

        @Override
        protected void onPostExecute(List<Car> rel) {
            if (rel == null)
                return;
            for (Car car : rel) {
                if (car == null)
                    continue;
                // The first car with state 3 becomes the user's car. Null entries are skipped.
                if (car.getCarState() == 3) {
                    Utility.user.setCarInfo(car);
                    break;
                }
            }
        }

        @Override
        protected List<Car> doInBackground(String... param) {
            List<Car> carInfo = null;
            try {
                Map<String, String> params = new HashMap<String, String>();
                params.put("userId", param[0]);
                ApiClient client = ApiClient.getInstance();
                carInfo = client.getUserCarList(instance, params);
            } catch (Exception e) {
                MyLog.e("RoomBaseActivity", "GoUserCar:" + e.toString());
            }
            return carInfo;
        }
    }

    class Jsobject {
        private int _jsKind = 1;

        public Jsobject(int jsKind) {
            _jsKind = jsKind;
        }

        @JavascriptInterface
        public void onReady() {
            // A jsKind of 1 updates the public flag and queue. Any other value updates the private
            // ones.
            if (_jsKind == 1) {
                _isJsFinish = true;
                Log.v("onPageFinished", "jspublic is onReady");
                // URLs queued before the page reported ready are replayed in order. The queue is
                // then nulled, so a repeated onReady replays nothing.
                if (_jsBeeforeFinish != null && _jsBeeforeFinish.size() > 0) {
                    for (String curUrl : _jsBeeforeFinish) {
                        publicWebViewLoadMess(curUrl);
                    }
                    _jsBeeforeFinish = null;
                }
            } else {
                _isJsFinishPrivate = true;
                Log.v("onPageFinished", "jsPrivate is onReady");
                if (_jsBeeforeFinishPrivate != null
                        && _jsBeeforeFinishPrivate.size() > 0) {
                    for (String curUrl : _jsBeeforeFinishPrivate) {
                        privateWebViewLoadMess(curUrl);
                    }
                    _jsBeeforeFinishPrivate = null;
                }
            }
        }

        @JavascriptInterface
        public void personClick(int paramInt, String paramString) {
            // Recorded even for id 0. A zero id skips the room-user checks and still opens the
            // popup.
            webViewPopUserId = paramInt;
            if (paramInt != 0) {
                UserInfoEx userInfoEx = socketThread
                        .getUserInfoByid(paramInt);
                // Clicking your own name returns without a popup.
                if (userInfoEx.m_nUserInfo.m_nUserId == Utility.user
                        .getUserid()) {
                    return;
                }
                // A looked-up id of 0 means the user is not in this room. Hidden users are refused
                // unless canSeeHideman allows the current user to see them.
                if (userInfoEx.m_nUserInfo.m_nUserId == 0
                        || (RoomUtils.isHideMan(userInfoEx.m_nUserInfo.m_nUserFlag) == 1 &&
                        !UserHasAuth.canSeeHideman(userInfoEx.m_nUserInfo.m_nUserFlag,
                                Utility.user.getRoomExFlag(), Utility.user.getRoomFlag(),
                                Utility.user.getmUserid()))) {
                    if (userInfoEx.m_nUserInfo.m_nUserId == 0) {
                        Utility.showToast(instance, "用户不在当前房间!");
                    } else {
                        Utility.showToast(instance, "用户使用魔法消失了!");
                    }
                    return;
                }

                // Adds the user at most once, as judged by UserInfoEx equality.
                if (!chartPersonList
                        .contains(socketThread.getUserInfoByid(webViewPopUserId))) {
                    chartPersonList.add(socketThread.getUserInfoByid(webViewPopUserId));
                }
            }
            TextView toName = (TextView) webPopActionView
                    .findViewById(R.id.name);
            toName.setText(paramString);
            popWebWindow = new PopupWindow(webPopActionView,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT, false);
            // Each click creates a fresh window. A background drawable is set because PopupWindow
            // needs one for outside touches and the back key to dismiss it on older platform
            // versions.
            popWebWindow.setBackgroundDrawable(new BitmapDrawable());
            popWebWindow.setOutsideTouchable(true);
            popWebWindow.setFocusable(true);
            popWebWindow.setAnimationStyle(R.style.AnimationFade);
            popWebWindow
                    .showAtLocation(mView, Gravity.CENTER, 0, 0);
        }

        @JavascriptInterface
        public void noticeClick(int paramInt) {
            if (paramInt == 1) {
                gotoPayActivity();
            } else if (paramInt == 2) {
                gotoLoginActivity();
            } else if (paramInt == 3) {
                gotoRegiestActivity();
            }
        }
    }

    private int webViewPopUserId = 0;

    /**
     * Holds JS URLs sent before the public page is ready. It is null once onReady has run.
     */
    private List<String> _jsBeeforeFinish = new ArrayList<String>();

    private List<String> _jsBeeforeFinishPrivate = new ArrayList<String>();

    private MyWebView chartView, chartViewPrivate;
    private List<UserInfoEx> chartPersonList = new ArrayList<UserInfoEx>();

    private Boolean isXiaoZhan = true;

}
