package com.telvivex.xiaozhansdk;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.telvivex.xiaozhansdk.adapter.RoomUserListAdapter;
import com.telvivex.xiaozhansdk.dal.Room;
import com.telvivex.xiaozhansdk.quickaction.ActionItem;
import com.telvivex.xiaozhansdk.quickaction.QuickAction;
import com.telvivex.xiaozhansdk.sockets.SocketsServer;
import com.telvivex.xiaozhansdk.sockets.UserHasAuth;
import com.telvivex.xiaozhansdk.sockets.UserInfoEx;
import com.telvivex.xiaozhansdk.util.RoomUtils;
import com.telvivex.xiaozhansdk.util.Utility;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.iflytek.cloud.ui.RecognizerDialog;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("deprecation")
public class RoomBaseActivity extends TelvivexBaseActivity {
	
	protected Room _room;
	private RelativeLayout chartKindLay,chartPersonLay;
	private QuickAction chartKindPop,talkToUser;
	private EditText speakText;
	private Boolean _chartPersonLayClick=false,_chartLayClick=false;
	private TextView chartPersonView,chartKindView;
	private List<UserInfoEx> chartPersonList=new ArrayList<UserInfoEx>();
	private Boolean iflyShow=true;
	 private RecognizerDialog iatDialog;
	 private ImageButton mikeBtn;
	 private PullToRefreshListView mListView;
	 protected RoomBaseActivity instance;
	 private RoomUserListAdapter mListViewAdapter;
	 private ListView mainListView;
	 private LinearLayout addPageLayout;
	 private Button sendMessBtn;
	 private FrameLayout pagerFaceLay;
	 private SocketsServer socketThread;
	 private static int __userId=0;
	 private Boolean __hasKeyBord=false;
	 
	 private int chartToUserid=0,
				 chartKind=0,  //0公聊，1,私聊悄悄说，2飞屏，3喇叭
				 isStop_audio=0; //0；开启语音    1:关闭
	 
	 private Boolean isXiaoZhan=true;
	 

	private void doWithTalkUserAndKind() {
		talkToUser=new QuickAction(this, 1);
		chartPersonLay=(RelativeLayout)findViewById(R.id.chart_person_lay);
		chartPersonView=(TextView)findViewById(R.id.chart_person_text);
		chartPersonList=new ArrayList<UserInfoEx>();
		chartPersonLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(__hasKeyBord==true){
					if(getCurrentFocus()!=null){
						//隐藏键盘
						InputMethodManager im = (InputMethodManager)instance.getSystemService(Context.INPUT_METHOD_SERVICE);
				        im.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(),    
				        InputMethodManager.HIDE_NOT_ALWAYS);
				        
				    }
					_chartPersonLayClick=true;
				}else{
					_chartPersonLayClick=false;
					talkToUser.addUserList(chartPersonList, true);
					talkToUser.show(chartPersonLay);
					talkToUser.setAnimStyle(4);
				}
			}
		});
		
		talkToUser.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				
				if(actionId==0){
					chartKind=0;
					refreshChartKindView(chartKind);
				}
				
				chartToUserid=actionId;
				chartPersonView.setText(source.getActionItem(pos).getTitle());
			}
		});
		
		chartKindPop=new QuickAction(this, 1);
		chartKindPop.addActionItem(new ActionItem(0, "公聊", null));
		chartKindPop.addActionItem(new ActionItem(1, "悄悄", null));
		if(_room.getParterid()>0&&_room.getParterid()!=51){
			_room.getParterid();
		}
		
		chartKindLay=(RelativeLayout)findViewById(R.id.chart_kind_lay);
		chartKindView=(TextView)findViewById(R.id.chart_person_text2);
		chartKindLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(__hasKeyBord==true){
					if(getCurrentFocus()!=null){
						//隐藏键盘
						InputMethodManager im = (InputMethodManager)instance.getSystemService(Context.INPUT_METHOD_SERVICE);
				        im.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(),    
				        InputMethodManager.HIDE_NOT_ALWAYS);
				        
				    }
					
					_chartLayClick=true;
				}else{
					_chartLayClick=false;
					chartKindPop.show(v);
					chartKindPop.setAnimStyle(4);
				}
			}
		});
		
		chartKindPop.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				refreshChartKindView(pos);
			}
		});
	}
	
	
	private void refreshChartKindView(int _chatKind){
		if(_chatKind==0){
			chartKind=0;
			chartKindView.setText("公聊");
			chartKindView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gg_room_chat_1, 0, 0, 0);
			sendMessBtn.setText("发送");
		}else if(_chatKind==1){
			if(chartToUserid==0){
				Utility.showToast(instance,"不能对所有人说悄悄话!");
			}else{
				if(RoomUtils.getVipLevelByFlag(Utility.user.getFlag())==-1){
					Utility.showToast(instance,"特权用户才能使用悄悄话!");
				}else{
					chartKind=1;
					chartKindView.setSelected(true);
					chartKindView.setText("悄悄");
					chartKindView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gg_room_chat_2, 0, 0, 0);
					sendMessBtn.setText("发送");
				}
			}
		}else if(_chatKind==2){
			chartKind=2;
			chartKindView.setText("飞屏");
			chartKindView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gg_room_chat_4, 0, 0, 0);
			sendMessBtn.setText("飞屏");
		}else if(_chatKind==3){
			chartKind=3;
			chartKindView.setText("喇叭");
			chartKindView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gg_room_chat_3, 0, 0, 0);
			sendMessBtn.setText("喇叭");
		}
	}
	
	//用户发言
	private android.view.View.OnClickListener sendBtnListener(){
		return new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(pagerFaceLay!=null){
					if(pagerFaceLay.getVisibility()==View.VISIBLE){
						hideRoomFace();
					}
				}
				
				if(!Utility.IS_LOGIN){
					//提示用户未登录消息
					showLoginAlert();
				}else{
					if(chartToUserid!=0 ){
						SocketsServer socketThread=SocketsServer.getInstance();
						//判断用户是否存在，被隐身的用户不存在
						UserInfoEx infoEx=socketThread.getUserInfoByid(chartToUserid);
						if(infoEx.m_nUserInfo.m_nUserId==Utility.user.getUserid()){
							//不能跟自己聊天
							return;
						}else if(infoEx.m_nUserInfo.m_nUserId==0||
								(RoomUtils.isHideMan(infoEx.m_nUserInfo.m_nUserFlag)==1 && 
								!UserHasAuth.canSeeHideman(infoEx.m_nUserInfo.m_nUserFlag,
														   Utility.user.getRoomExFlag(),
														   Utility.user.getRoomFlag(),
														   Utility.user.getmUserid()))){
									if(infoEx.m_nUserInfo.m_nUserId==0){
										Utility.showToast(instance,"用户不在当前房间!");
									}
									
									return;
						}
					}
					
					if(speakText.getText()==null)
						return;
					
					String _text=Utility.HtmlEncode(speakText.getText().toString());
					if(_text ==null||_text.trim().equals(""))//发送内容为空
						return ;
					
					if(chartKind==0||chartKind==1) {
						
						int chart_send_kind=1;
						if(chartKind==1){
							chart_send_kind=2;
						}
						 
						 //客户端先在 webview 中显示自己的发言
						 if(chartKind==1){
							 String htm1 = getPersonSelfHtml()+" 对 "+getPersonHtmlById(chartToUserid)+" 悄悄的说： ";
						      
						      String privateMess = "javascript:appendItem2('"+jsStringEscape(htm1)+"','"+jsStringEscape(_text)+"')";
						      privateWebViewLoadMess(privateMess);
						      roomTabClick2();
						 }else{
							 if(chartToUserid==0){
								 String htm1 = getPersonSelfHtml()+"说： ";
							      publicWebViewLoadMess("javascript:appendItem2('"+jsStringEscape(htm1)+"','"+jsStringEscape(_text)+"')");
							 }else{
								 String htm1 = getPersonSelfHtml()+" 对 "+getPersonHtmlById(chartToUserid)+" 说：";
							      publicWebViewLoadMess("javascript:appendItem2('"+jsStringEscape(htm1)+"','"+jsStringEscape(_text)+"')");
							 }
							roomTabClick1();
						 }
						 
						 final  String s;
						 final int chartSendKind=chart_send_kind;				 
						
						if(2==chart_send_kind){
							String temp_htm1="您 对： "+socketThread.getUserInfoByid(chartToUserid).m_nUserInfo.m_strUserName+" 悄悄地说： ";
							s=temp_htm1+_text;
						}else{
							 s=_text;
						 }
						
						 new Thread(){
						      public void run() {
						    	  socketThread.SendChatMsg(Utility.user.getUserid(), chartToUserid,s,"",0,0,0,0, chartSendKind);
						      };
						    }.start();
						refreshTextEditView();
					}else if(chartKind==2){
						socketThread.sendHornMsg(_text,12);
						refreshTextEditView();
					}else if(chartKind==3){
							socketThread.sendHornMsg(_text,3);
							refreshTextEditView();
					}
					
					if(getCurrentFocus()!=null){
						//隐藏键盘
						InputMethodManager im = (InputMethodManager)instance.getSystemService(Context.INPUT_METHOD_SERVICE);
				        im.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(),    
				        InputMethodManager.HIDE_NOT_ALWAYS);
				        
				    }
				}
			}
		};
	}
	
	private static String jsStringEscape(String value){
		StringBuilder sb=new StringBuilder(value.length());
		for(int i=0;i<value.length();i++){
			char c=value.charAt(i);
			if(c=='\\'||c=='\''||c=='"'||c=='%'||c=='<'||c=='>'||c<0x20||c==0x2028||c==0x2029){
				sb.append(String.format(Locale.US, "\\u%04x", (int)c));
			}else{
				sb.append(c);
			}
		}
		return sb.toString();
	}
	
	private void refreshTextEditView(){
		speakText.setText("");
		mikeBtn.setImageResource(R.drawable.xiu_room_mike);
		iflyShow=true;
	}
	
	public void showIatDialog(){
		try{
			stopAllAudio();
			
			// 1.创建RecognizerDialog对象
			if(iatDialog==null){
				iatDialog = new RecognizerDialog(this);
			}
			
			// 2.设置参数
			iatDialog.setParameter("cloud_grammar", null);
			iatDialog.setParameter("domain", "iat");
			if("rate16k".equals("rate8k")){
				iatDialog.setParameter("sample_rate", "8000");
			}else{
				iatDialog.setParameter("sample_rate", "16000");
			}

			// 3.设置回调接口
			iatDialog.setListener(recognizerDialogListener);

			iatDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (isStop_audio==1) {
						stopAllAudio();
						}else{
							startAllAudio();
						}
				}
			});
			iatDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
								
								@Override
								public void onDismiss(DialogInterface dialog) {
									if (isStop_audio==1) {
										stopAllAudio();
										}else{
											startAllAudio();
										}
								}
							});
			// 4.显示dialog，接收语音输入
			iatDialog.show();
			Utility.showToast(instance,"请开始说话!");
		}catch(Exception e){
			Log.e("showIatDialog", "语音模块启动失败!");
			if (isStop_audio==1) {
				stopAllAudio();
				}else{
					startAllAudio();
				}
		}
	
	}
	
	
	private void doWithUserList() {
		mListView=(PullToRefreshListView)findViewById(R.id.room_user_listview); 
		mListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			
			@Override
			public void onLastItemVisible() {
				mListViewAdapter.showNextPager();
				mListViewAdapter.notifyDataSetChanged();
				addPageLayout.setVisibility(View.GONE);
			}
		});
		
		mListView.setOnScrollListener(new AbsListView.OnScrollListener(){
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
		
	        @Override   
	        public void onScroll(AbsListView view, int first, int count, int total) {
	        }
	        
		});
		
		mainListView = mListView.getRefreshableView();
		addPageLayout=Utility.addPageProgressBarLayout(instance);
		mainListView.addFooterView(addPageLayout);
		mListViewAdapter=new RoomUserListAdapter(instance);
		mListViewAdapter.setRoomUserId(_room.getMngerid());
		mListViewAdapter.setRoomFlag(_room.getRoomflag());
		mainListView.setAdapter(mListViewAdapter);
		mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
				
				if(id==-1) return ;
				int showBarPos=(int)id ; 
				if(mListViewAdapter.getShowBarPos()!=showBarPos){
					mListViewAdapter.setShowBarPostion(showBarPos);
					mListViewAdapter.notifyDataSetChanged();
				}else{
					mListViewAdapter.setShowBarPostion(-1);
					 LinearLayout item=(LinearLayout)v;  
					 LinearLayout actionBar=(LinearLayout)item.findViewById(R.id.action_bar);
					 ImageView arrowImg=(ImageView)item.findViewById(R.id.item_arrow);
					 if(actionBar.getVisibility()==View.GONE){
						 actionBar.setVisibility(View.VISIBLE);
						 arrowImg.setImageResource(R.drawable.gg_arrow_up);
					 }else{
						 actionBar.setVisibility(View.GONE);
						 arrowImg.setImageResource(R.drawable.gg_arrow_down1);
					 }
				}
			}                                                                         
		}); 
	}
	

	private void doWithMoreTab() {
		LinearLayout moreFansBtn=(LinearLayout)findViewById(R.id.more_fans_rank);
		LinearLayout moreUserCard=(LinearLayout)findViewById(R.id.more_user_card);
		LinearLayout more_myuser_card=(LinearLayout)findViewById(R.id.more_myuser_card);
		LinearLayout moreShopBtn=(LinearLayout)findViewById(R.id.more_shop);
		LinearLayout morePayBtn=(LinearLayout)findViewById(R.id.more_pay);
		LinearLayout  moreActiveBtn=(LinearLayout)findViewById(R.id.more_active);
		LinearLayout layout1=(LinearLayout)findViewById(R.id.more_speak);
		LinearLayout layout2=(LinearLayout)findViewById(R.id.more_broadcast);
		
		//活动
		moreActiveBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(instance, ActiveActivity.class);
				intent.putExtra("url","http://www.videoroom.example/active.jsp?usersign="+Utility.user.getSign());
				startActivity(intent);
			}
		});
		//单击主播资料
		moreUserCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!Utility.IS_LOGIN){
					showLoginAlert();
				}else if(socketThread!=null&&__userId>0){
					UserInfoEx userInfoEx=socketThread.getUserInfoByid(__userId);
					
					Utility.showProgressDialog(instance, "加载中...", "加载中...");
					goToUserDetailActivity(String.valueOf(userInfoEx.m_nUserInfo.m_nUserId));
				}else{
					Utility.showToast(instance,"没有主播的详细信息~~~");
				}
			}
		});
		
		more_myuser_card.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(!Utility.IS_LOGIN){
					showLoginAlert();
				}else{
					Utility.showProgressDialog(instance, "加载中...", "加载中...");
					goToUserDetailActivity(String.valueOf(Utility.user.getUserid()));
				}
			}
		});
		
		//粉丝排行榜
		if(!isXiaoZhan){
			moreFansBtn.setVisibility(View.INVISIBLE);
		}
		moreFansBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoRankFansActivity(_room.getRoomid());
			}
		});
		
		//商城
		moreShopBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoSmallActivity();
			}
		});
		
		//支付
		morePayBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoPayActivity();
			}
		});
		
	}
	

}
