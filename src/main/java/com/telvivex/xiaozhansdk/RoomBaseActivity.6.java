package com.telvivex.xiaozhansdk;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TianGe9158.AVModule;
import com.telvivex.xiaozhansdk.dal.RoomControllerMike;
import com.telvivex.xiaozhansdk.dal.TsIpAndPort;
import com.telvivex.xiaozhansdk.fragment.RoomBoxFragment;
import com.telvivex.xiaozhansdk.fragment.RoomFaceFragment;
import com.telvivex.xiaozhansdk.sockets.SocketsServer;
import com.telvivex.xiaozhansdk.sockets.UserInfoEx;
import com.telvivex.xiaozhansdk.util.Constants;
import com.telvivex.xiaozhansdk.util.RoomUtils;
import com.telvivex.xiaozhansdk.util.Utility;
import com.telvivex.xiaozhansdk.view.MyAlertDialog;
import com.telvivex.xiaozhansdk.view.MyWebView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RoomBaseActivity extends TelvivexBaseActivity {

    /**
     * Static, so the server list and rotation index carry over between instances of this activity.
     */
    private static List<TsIpAndPort> tsIpAndPortList = new ArrayList<TsIpAndPort>();
    private static int tsIndex = 0;

    private static AVModule aVModule;


    private MyWebView chartView;   //web
    private MyWebView chartViewPrivate;

    private ImageButton shareBtn;
    private ImageButton faceBtn;
    private ImageView roomTabDotView;

    private RoomFaceFragment roomFaceFragment;
    private FrameLayout pagerFaceLay;
    private Animation faceAni;

    private FrameLayout roomBoxLay;
    private RoomBoxFragment roomBoxFragment;
    private ObjectAnimator boxAni;
    private ObjectAnimator boxAniOut;
    private TextView boxCnttext;


    private ImageView hostImg;
    private ImageView hostRichImg;

    private TextView managerNameView;


    private Timer flip_Timer;

    private int __hasVedio = 0;

    private Boolean __canInsertOutput = true;

    private int _boxUserCnt = 0;

    private Boolean isInAni = false;


    protected RoomBaseActivity instance;
    private SocketsServer socketThread;  //连接服务器端线程

    private Timer marq_Timer;

    private PopupWindow popWebWindow;
    private LinearLayout webPopActionView;

    /**
     * The initial capacity of 3 matches the three mic indexes that setHostCardInfo handles.
     */
    public List<RoomControllerMike> roomControllerMikeList = new ArrayList<RoomControllerMike>(3);

    /**
     * Runs on the Timer thread, so it only posts code 119 to the handler and leaves the views
     * untouched.
     */
    private class FlipTask extends TimerTask {
        @Override
        public void run() {
            Message msg = new Message();
            Bundle b = new Bundle();// 存放数据
            b.putInt("code", 119);
            msg.setData(b);
            handler.sendMessage(msg);
        }
    }

    private void setHostCardInfo(int userId, int maiIndex) {
        UserInfoEx mikeInfo = socketThread.getUserInfoByid(userId);
        managerNameView.setText(mikeInfo.m_nUserInfo.m_strUserName);
        int hostLevel;
        // Clamps to 0..5 to stay inside STAR_URLS_PARTER, e.g. a level of 1 maps to 0 and a level
        // of 9 maps to 5.
        hostLevel = RoomUtils.getParterHostLevel(mikeInfo.m_nUserInfo.m_nUserFlag) - 1;
        hostLevel = hostLevel > 0 ? hostLevel : 0;
        hostLevel = hostLevel > 5 ? 5 : hostLevel;
        hostImg.setImageResource(Constants.STAR_URLS_PARTER[hostLevel]);
        // maiIndex is used as an index without a range check. Only 0, 1 and 2 change the share
        // icon, and any other value leaves it as it was.
        hostRichImg.setImageResource(Constants.HOST_MAI_URLS[maiIndex]);
        if (maiIndex == 0) {
            shareBtn.setImageResource(R.drawable.gg_room_vedio_1);
        } else if (maiIndex == 1) {
            shareBtn.setImageResource(R.drawable.gg_room_vedio_2);
        } else if (maiIndex == 2) {
            shareBtn.setImageResource(R.drawable.gg_room_vedio_3);
        }
    }


    /**
     * A restart waits a full 10 s before the first FlipTask, while the very first start fires at
     * once. The Timer is replaced because a cancelled one cannot be rescheduled.
     */
    private void startFlipTimer() {
        if (flip_Timer != null) {
            flip_Timer.cancel();
            flip_Timer = new Timer();
            flip_Timer.schedule(new FlipTask(), 10000, 10000);
        } else {
            flip_Timer = new Timer();
            flip_Timer.schedule(new FlipTask(), 0, 10000);
        }
    }

    /**
     * Same pattern with a 16 s period. A restart delays the first MarqTask by 16 s, while the
     * first start runs it at once.
     */
    private void startMarQueTimer() {
        if (marq_Timer != null) {
            marq_Timer.cancel();
            marq_Timer = new Timer();
            marq_Timer.schedule(new MarqTask(), 16000, 16000);
        } else {
            marq_Timer = new Timer();
            marq_Timer.schedule(new MarqTask(), 0, 16000);
        }
    }

    /**
     * Removes the output of every mic slot that holds a user before Close. It then resets the
     * video flags so a later open can insert outputs again, and stops the rate sampling in
     * m_Timer. aVModule is static, so clearing it affects every instance.
     */
    private void closeAvmodule() {
        if (aVModule != null && roomControllerMikeList != null) {
            for (RoomControllerMike roomControllerMike : roomControllerMikeList) {
                int userId = roomControllerMike.getMaiUserId();
                if (userId > 0) {
                    aVModule.DeleteOutput(userId);
                }
            }
            __hasVedio = 0;
            __canInsertOutput = true;
            aVModule.Close();
            aVModule = null;
            m_Timer.cancel();
        }
    }

    /**
     * Video status is turned off only for the current slot with a user, but DeleteOutput is called
     * whatever the user id is.
     */
    private void closeAvmodule(RoomControllerMike controllerMike) {
        if (controllerMike != null && aVModule != null) {
            if (controllerMike.isCurrent() && controllerMike.getMaiUserId() > 0) {
                aVModule.SetVideoStatus(controllerMike.getMaiUserId(), 0);
            }
            aVModule.DeleteOutput(controllerMike.getMaiUserId());
        }
    }

    private Timer m_Timer = new Timer();

    /**
     * Runs on the Timer thread, not the UI thread. changeTsInfo therefore reaches the UI only
     * through the handler.
     */
    private class MyTask extends TimerTask {
        @Override
        public void run() {
            if (aVModule != null) {

                timerCount++;

                int rate = aVModule.GetNetRate();
                // Keeps only the low byte, so each sample is between 0 and 255.
                int down_rate = rate & 0xff;
                // Fills the three slots in turn, e.g. timerCount 4 writes slot 1. Slots are never
                // cleared, so each 5 s tick calls changeTsInfo again while all three stay above
                // 10.
                rateMiss[timerCount % 3] = down_rate;
                System.err.println("============" + "rateMiss*************" + down_rate);
                // switch to the next server when the last three samples all exceed 10
                if (rateMiss[0] > 10 && rateMiss[1] > 10 && rateMiss[2] > 10) {
                    changeTsInfo();
                }
            }
        }
    }

    /**
     * A cancelled java.util.Timer cannot take new tasks, so a fresh one is made. The first sample
     * comes 5 s after this call.
     */
    private void doWithNetRate() {
        m_Timer.cancel();
        m_Timer = new Timer();
        m_Timer.schedule(new MyTask(), 5000, 5000);
    }

    /**
     * Rotates through the static server list so each call hands the next entry to the handler with
     * code 106. With an empty list nothing is sent and tsIndex is left alone.
     */
    private void changeTsInfo() {

        // Wraps an index that ran past the end, e.g. size 3 and tsIndex 7 gives 1. The size check
        // keeps the modulo from dividing by zero.
        if (tsIpAndPortList.size() > 0 && tsIndex >= tsIpAndPortList.size()) {
            tsIndex = tsIndex % tsIpAndPortList.size();
        }

        if (tsIndex < tsIpAndPortList.size()) {
            TsIpAndPort ipAndPort = tsIpAndPortList.get(tsIndex);
            Message msg = new Message();
            Bundle b = new Bundle();// 存放数据
            b.putInt("code", 106);
            b.putString("ip", ipAndPort.getIpaddress());
            b.putInt("port", ipAndPort.getPort());
            msg.setData(b);
            handler.sendMessage(msg);
            // Advances only after a message was sent, so the next failover tries the following
            // server.
            tsIndex++;
        }
    }

    /**
     * Parses "group0;group1", where each group is a comma list of host[:port]. Only the first two
     * groups are read, and fewer than two gives an empty list. A host without a port takes portD
     * in group 0 and portCnc in group 1.
     */
    private List<TsIpAndPort> getIpAndPortList(String listStr, int ipType, int portD, int portCnc) {
        List<TsIpAndPort> ipPortList = new ArrayList<TsIpAndPort>();
        List<TsIpAndPort> ipPortListCnc = new ArrayList<TsIpAndPort>();
        List<TsIpAndPort> ipPortListResult = new ArrayList<TsIpAndPort>();
        String[] ipPorts = listStr.split(";");
        if (ipPorts.length >= 2) {
            for (int i = 0; i < 2; i++) {
                String[] tempip = ipPorts[i].split(",");
                for (int j = 0; j < tempip.length; j++) {
                    String[] ip_port_detail = tempip[j].split(":");
                    if (ip_port_detail.length > 0) {
                        TsIpAndPort port = new TsIpAndPort();
                        port.setIpaddress(ip_port_detail[0]);
                        if (ip_port_detail.length > 1) {
                            // Integer.parseInt throws NumberFormatException when the text after
                            // the colon is not a number.
                            port.setPort(Integer.parseInt(ip_port_detail[1]));
                        } else {
                            if (i == 0) {
                                port.setPort(portD);
                            } else {
                                port.setPort(portCnc);
                            }
                        }

                        if (i == 0) {
                            ipPortList.add(port);
                        } else {
                            ipPortListCnc.add(port);
                        }
                    }
                }
            }
        }

        // Sets the order that changeTsInfo tries servers in. With "a:80,b;c", portD 81 and portCnc
        // 82 the list is a:80, b:81, c:82, and ipType 1 puts c:82 first.
        if (ipType == 1) {
            ipPortListResult.addAll(ipPortListCnc);
            ipPortListResult.addAll(ipPortList);
        } else {
            ipPortListResult.addAll(ipPortList);
            ipPortListResult.addAll(ipPortListCnc);
        }

        return ipPortListResult;
    }


    private void showNetDownAlert() {
        Utility.showToast(instance, "您的网络已经断开!");
        // Closes the room right after the toast.
        instance.finish();
    }

    private void showMoneyNotEnoughView() {

        MyAlertDialog.Builder builder = new MyAlertDialog.Builder(instance);
        builder.setTitle("您的余额不足!");

        builder.setMessage("您的余额不足!");

        builder.setPositiveButton("充值", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                gotoPayActivity();
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();

    }

    private int chartToUserid = 0;
    private TextView chartPersonView;

    private int giftToUserid = 0;

    private int webViewPopUserId = 0;

private void webPopViewAction(){
    LayoutInflater inflater = LayoutInflater.from(instance);
    webPopActionView = (LinearLayout) inflater.inflate(R.layout.gg_pop_room_person, null);

    RelativeLayout item1 = (RelativeLayout) webPopActionView.findViewById(R.id.item1);
    item1.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Zero means no user is picked. The lookup must also return a positive id before the
            // user action runs.
            if (webViewPopUserId != 0) {
                popWebWindow.dismiss();
                UserInfoEx userInfo = socketThread.getUserInfoByid(webViewPopUserId);
                if (userInfo.m_nUserInfo.m_nUserId > 0) {
                    onUserListButtonPressed1(userInfo);
                }
            }
        }
    });

    RelativeLayout item2 = (RelativeLayout) webPopActionView.findViewById(R.id.item2);
    item2.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            popWebWindow.dismiss();
            // The target id is copied inside the posted runnable, so it takes whatever
            // webViewPopUserId holds when that runnable runs.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    giftToUserid = webViewPopUserId;
                    popGiftPagerView();
                }
            });
        }
    });

    RelativeLayout item3 = (RelativeLayout) webPopActionView.findViewById(R.id.item3);
    item3.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            popWebWindow.dismiss();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    chartToUserid = webViewPopUserId;
                    chartPersonView.setText(socketThread.getUserInfoByid(webViewPopUserId).m_nUserInfo.m_strUserName);
                }
            });
        }
    });

    RelativeLayout item4 = (RelativeLayout) webPopActionView.findViewById(R.id.item4);
    item4.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            popWebWindow.dismiss();
            socketThread.kickUserOutRoom(webViewPopUserId, 0);
        }
    });

    RelativeLayout item5 = (RelativeLayout) webPopActionView.findViewById(R.id.item5);
    item5.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            popWebWindow.dismiss();
            socketThread.banUserSpeaking(webViewPopUserId);
        }
    });

    RelativeLayout item6 = (RelativeLayout) webPopActionView.findViewById(R.id.item6);
    item6.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            popWebWindow.dismiss();
            Utility.showToast(instance, "感谢您的举报,我们将尽快核实处理!");
        }
    });

    chartView = (MyWebView) instance.findViewById(R.id.web_view);
    chartViewPrivate = (MyWebView) instance.findViewById(R.id.web_view_private);

    if (Build.VERSION.SDK_INT > 13) {
        chartView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        chartViewPrivate.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }
    chartView.loadUrl("file:///android_asset/gg_xiu/gg_index.html");
    // Each view gets its own Jsobject, 1 for the public view and 2 for the private one.
    chartView.addJavascriptInterface(new Jsobject(1), "android");
    // Returning true keeps the view on the local page, so no link ever navigates it.
    chartView.setWebViewClient(new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return true;
        }

        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            if (view != null)
                view.invalidate();
        }
    });
    roomTabDotView = (ImageView) findViewById(R.id.room_tab_msg_dot);

    chartViewPrivate.loadUrl("file:///android_asset/gg_xiu/gg_index.html");
    chartViewPrivate.addJavascriptInterface(new Jsobject(2), "android");
    chartViewPrivate.setWebViewClient(new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return true;
        }

        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            if (view != null)
                view.invalidate();
        }
    });

    // Only 120, 160 and 240 are matched exactly. A density such as 213 falls through every branch
    // and keeps the WebView defaults.
    DisplayMetrics metrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(metrics);
    int mDensity = metrics.densityDpi;
    if (mDensity == 120) {
        chartView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        chartViewPrivate.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
    } else if (mDensity == 160) {
        chartView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        chartViewPrivate.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
    } else if (mDensity == 240) {
        chartView.setInitialScale(110);
        chartViewPrivate.setInitialScale(110);
        chartView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        chartViewPrivate.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
    } else if (mDensity > 240 && mDensity <= 320) {
        chartView.setInitialScale(150);
        chartViewPrivate.setInitialScale(150);
        chartView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        chartViewPrivate.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
    } else if (mDensity > 320) {
        chartView.setInitialScale(200);
        chartViewPrivate.setInitialScale(200);
        chartView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        chartViewPrivate.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
    }
}

    private void doWithBox() {
        roomBoxLay = (FrameLayout) findViewById(R.id.room_box_frame);
        roomBoxFragment = new RoomBoxFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.room_box_frame, roomBoxFragment)
                .commit();
        boxCnttext = (TextView) findViewById(R.id.more_box_cnt_text);

        // The ObjectAnimators exist only above SDK 10. Below that boxAni stays null and popBoxView
        // just shows the frame.
        if (Utility.sdkInt > 10) {
            boxAni = ObjectAnimator.ofFloat(roomBoxLay, "translationY", Utility.screenHeight, 0f);
            boxAni.setDuration(500);
            boxAniOut = ObjectAnimator.ofFloat(roomBoxLay, "translationY", 0, Utility.screenHeight);
            boxAniOut.setDuration(500);
            boxAniOut.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    isInAni = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The slide-out animator leaves the frame INVISIBLE, while hideBoxFragment
                    // leaves it GONE.
                    isInAni = false;
                    roomBoxLay.setVisibility(View.INVISIBLE);
                }
            });
        }
        RelativeLayout moreBoxBtn = (RelativeLayout) findViewById(R.id.more_box);
        moreBoxBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (socketThread != null) {
                    // The box account is fetched only while the count is still 0. Later opens just
                    // refresh the fragment.
                    if (_boxUserCnt == 0) {
                        socketThread.getMyBaoxiangAccount();
                    }
                    roomBoxFragment.reFresh(true);
                    popBoxView();
                }
            }
        });
    }

    /**
     * isInAni is true only while this slide-out runs, and the frame is removed from layout when it
     * ends.
     */
    public void hideBoxFragment() {
        roomBoxFragment.stopAni();
        Animation anim1 = AnimationUtils.loadAnimation(instance, R.anim.gg_gift_slide_out_to_bottom);
        roomBoxLay.startAnimation(anim1);
        anim1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
                isInAni = true;
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                isInAni = false;
                roomBoxLay.setVisibility(View.GONE);
            }
        });

    }

    private void popBoxView() {
        roomBoxLay.setVisibility(View.VISIBLE);
        if (Utility.sdkInt > 10) {
            boxAni.start();
        }
    }

    private void doWithFace() {
        faceBtn = (ImageButton) findViewById(R.id.room_face_btn);
        faceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the face pager. Nothing happens until doWithFace has found pagerFaceLay.
                if (pagerFaceLay != null) {
                    if (pagerFaceLay.getVisibility() == View.VISIBLE) {
                        hideRoomFace();
                    } else {
                        popFacePagerView();
                    }
                }
            }
        });

        pagerFaceLay = (FrameLayout) findViewById(R.id.pager_face_frame);
        roomFaceFragment = new RoomFaceFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.pager_face_frame, roomFaceFragment)
                .commit();
        faceAni = AnimationUtils.loadAnimation(instance, R.anim.gg_gift_slide_in_from_left);
        faceAni.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {

            }
        });

    }

    private void popFacePagerView() {
        pagerFaceLay.setVisibility(View.VISIBLE);
        // Redraws the frame after it becomes visible, then starts the slide-in from the left.
        pagerFaceLay.invalidate();
        pagerFaceLay.startAnimation(faceAni);
    }

}
