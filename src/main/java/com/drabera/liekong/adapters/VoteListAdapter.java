/*
 * Backs a list of entries where each row shows an image, rank, code, nickname and like count, plus
 * one action button whose job depends on `type` (0 or 1, the index into `bn_text` and
 * `support_url`). The constructor builds one count-picker dialog and one request-parameter map
 * that every row shares. `getView` binds rows and wires clicks that post to server endpoints
 * through `OkHttpClientManager`, parse `InfoJsonBean` replies with Gson and update both the row
 * views and the backing list. In type 0 the vote flow runs in order: a submit click fetches
 * `PartnerVoteInfo`, fills `max`, `left`, `rule` and `cur`, resets the count and shows the dialog;
 * the dialog's confirm click then posts the vote and marks `list.get(cur)` as voted. In every
 * reply handler, result code "1000" is success, "3436" goes to `Utils.isCheckOut`, and any other
 * code shows the server's view message.
 */
package com.drabera.liekong.adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drabera.liekong.ApplySuccessInfoActivity;
import com.drabera.liekong.DialogVote;
import com.drabera.liekong.R;
import com.drabera.liekong.VoteGetWayActivity;
import com.drabera.liekong.models.EnrollWithBLOBs;
import com.drabera.liekong.models.InfoJsonBean;
import com.drabera.liekong.models.PartnerVoteInfo;
import com.drabera.liekong.tools.OkHttpClientManager;
import com.drabera.liekong.tools.SystemUtils;
import com.drabera.liekong.tools.UrlServerConfig;
import com.drabera.liekong.tools.Utils;
import com.drabera.liekong.views.RoundImageView;
import com.squareup.okhttp.Request;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

public class VoteListAdapter extends BaseAdapter {
	/**
	 * Backing entries; rows read and write `isZan`, `zanNum` and `isVote` on these objects so that
	 * recycled views rebind to the latest state.
	 */
	List<EnrollWithBLOBs> list = null;
	/**
	 * Button labels, indexed by `type`.
	 */
	private String[] bn_text = { "投TA一票", "为TA点赞" };
	/**
	 * Like endpoints, indexed by `type`: type 0 posts to `SAVEZANINFO` and type 1 to
	 * `SAVEZANINFOONLY`.
	 */
	private String[] support_url = { UrlServerConfig.SAVEZANINFO,
			UrlServerConfig.SAVEZANINFOONLY };
	private String vote_info_url = UrlServerConfig.QUERYVOTENUMINFO;
	private String vote_url = UrlServerConfig.VOTETIKET;
	Gson gson;
	/**
	 * One map reused for every request; each click overwrites the row keys before posting, so
	 * entries from the last clicked row stay in it.
	 */
	HashMap<String, String> params;
	/**
	 * Default display width in pixels; used to size both the dialog and the image request.
	 */
	int width;
	private Context mContext;
	private int type;
	Drawable drawable_on;
	Drawable drawable_off;
	View dialogView;
	ImageView iv_add;
	Dialog dialog;
	TextView tv_count_show;
	TextView tv_sure;
	TextView tv_cancel;
	ImageView iv_less;
	TextView tv_left_tip;
	TextView tv_left_info;
	TextView tv_rule_info;
	TextView tv_get;
	/**
	 * Dialog state shared by all rows: `max` and `left`/`rule` cap the picker, `count` is the
	 * parsed picker value and `cur` is the row the open dialog votes for.
	 */
	int max = 0;
	int count = 0;
	int left = 0;
	int rule = 0;
	int cur = 0;

	public VoteListAdapter() {
		super();
	}

	public VoteListAdapter(Context context, List<EnrollWithBLOBs> dataList,
			int type) {
		mContext = context;
		list = dataList;
		this.type = type;
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		width = wm.getDefaultDisplay().getWidth();
		gson=new Gson();
		// Base parameters come from `Utils.postCommentParams`; the next two lines add the sender
		// id, copied from the value under "bi.mi", and a device id from `SystemUtils`.
		params = Utils.postCommentParams(context);
		params.put("fromparterId", params.get("bi.mi"));
		params.put("machineCode", new SystemUtils(context).getUniqueId());
		// Bounds must be set explicitly, because `setCompoundDrawables` draws a drawable using the
		// bounds it already has.
		drawable_on = mContext.getResources().getDrawable(
				R.mipmap.img_support_on);
		drawable_on.setBounds(0, 0, drawable_on.getMinimumWidth(),
				drawable_on.getMinimumHeight());
		drawable_off = mContext.getResources().getDrawable(
				R.mipmap.img_support_off);
		drawable_off.setBounds(0, 0, drawable_off.getMinimumWidth(),
				drawable_off.getMinimumHeight());
		
		// A "wide" value of "4" picks the `dialog_vote_vip` layout, whose add button has no upper
		// limit and which lacks the tip, info, rule and get views; those fields stay null in that
		// case.
		if(params.get("wide").equals("4")){
			dialogView=((LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
							R.layout.dialog_vote_vip, null, false);
			iv_add=(ImageView)dialogView.findViewById(R.id.iv_add);
			iv_add.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// `tv_count_show` is assigned further down in the constructor, but the
					// listener reads the field only when clicked, so it is set by then.
					count=Integer.parseInt(tv_count_show.getText().toString());
					tv_count_show.setText(""+(count+1));
				}
			});
		}else{
			dialogView=((LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
							R.layout.dialog_vote, null, false);
			tv_left_tip = (TextView) dialogView.findViewById(R.id.tv_left_tip);
			tv_left_info = (TextView) dialogView.findViewById(R.id.tv_left_info);
			tv_rule_info = (TextView) dialogView.findViewById(R.id.tv_rule_info);
			tv_get = (TextView) dialogView.findViewById(R.id.tv_get);
			tv_get.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens `VoteGetWayActivity` from the dialog's `tv_get` view.
					Intent it=new Intent(mContext, VoteGetWayActivity.class);
					mContext.startActivity(it);
				}
			});
			
			iv_add=(ImageView)dialogView.findViewById(R.id.iv_add);
			iv_add.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					count=Integer.parseInt(tv_count_show.getText().toString());
					// The count may rise only while it stays below both `max` and the affordable
					// votes `left/rule` (integer division). Example: `left` 10, `rule` 3 gives 3;
					// with `max` 5 and `count` 3, `3<3` fails, and since 5 > 3 the first toast is
					// shown rather than the second.
					if(count<max&&count<left/rule){
						tv_count_show.setText(""+(count+1));
					}else{
						if(max>left/rule){
							Toast.makeText(mContext, "空币不足", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(mContext, "余票不足", Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
		}
		
		// One dialog, created once and reused for every row; its window is made square at 80% of
		// the screen width, e.g. 1080 px gives 864 by 864.
		dialog=new DialogVote(mContext, R.style.MyDialog,dialogView);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.height = (int) (width * 0.8); // 高度
		lp.width = (int) (width * 0.8); // 宽度
		dialogWindow.setAttributes(lp);
		tv_count_show=(TextView)dialogView.findViewById(R.id.tv_count_show);
		tv_sure=(TextView)dialogView.findViewById(R.id.tv_sure);
		tv_sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Refuses when not even one vote is affordable, e.g. `left` 2 and `rule` 3 gives
				// 0.
				if(left/rule==0){
					Toast.makeText(mContext, "空币不足", Toast.LENGTH_SHORT).show();
					return;
				}else{
					// Blocked until the callback runs, so repeated taps cannot send duplicate
					// votes; both `onError` and `onResponse` re-enable it.
					tv_sure.setClickable(false);
					// `toparterId`, `enrollId`, `voteCode` and `recruitId` are not set here: they
					// remain from the submit click that opened the dialog, which is what ties the
					// vote to row `cur`.
					params.put("pollType", params.get("wide"));
					params.put("num", tv_count_show.getText().toString());
					OkHttpClientManager.postAsyn(vote_url, params,
							new OkHttpClientManager.ResultCallback<String>() {
								@Override
								public void onError(Request request, Exception e) {
									tv_sure.setClickable(true);
									e.printStackTrace();
								}

								@Override
								public void onResponse(String response) {
									tv_sure.setClickable(true);
									if (TextUtils.isEmpty(response)) {
										Toast.makeText(mContext, "服务器失联，请稍候", Toast.LENGTH_SHORT).show();
									} else {
										Type p_type = new TypeToken<InfoJsonBean<List<EnrollWithBLOBs>>>() {
										}.getType();
										InfoJsonBean<List<EnrollWithBLOBs>> info = gson.fromJson(response,
												p_type);
										if (info.getResult().getResultCode().equals("1000")) {
											if (info != null && info.getData() != null
													&& info.getData().size() > 0) {
												Toast.makeText(mContext, "投票成功", Toast.LENGTH_SHORT).show();
												dialog.dismiss();
												// Marks the row as voted and rebinds, so `getView`
												// disables its submit button through the `isVote`
												// check.
												list.get(cur).setIsVote("1");
												notifyDataSetChanged();
											}
										} else if (info.getResult().getResultCode()
												.equals("3436")) {
											Utils.isCheckOut(mContext);
										} else {
											Toast.makeText(mContext,
													info.getResult().getViewMessage(),
													Toast.LENGTH_SHORT).show();
										}

									}
								}
							});
				}
			}
		});
		
		// Cancel only hides the dialog; the count is reset to "0" the next time it is opened.
		tv_cancel=(TextView)dialogView.findViewById(R.id.tv_cancel);
		tv_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		iv_less=(ImageView)dialogView.findViewById(R.id.iv_less);
		iv_less.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The count never goes below zero.
				count=Integer.parseInt(tv_count_show.getText().toString());
				if(count>0)
					tv_count_show.setText(""+(count-1));
			}
		});
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change if the list is reordered.
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		final ViewHolder viewHolder;
		// Standard holder pattern: views are looked up once per inflated row and reused when the
		// `ListView` recycles it.
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.vote_list_item, null);
			viewHolder.riv_pic_show =(RoundImageView) view.findViewById(R.id.riv_pic_show);
			viewHolder.iv_pic_order =(ImageView) view.findViewById(R.id.iv_pic_order);
			viewHolder.tv_order = (TextView) view.findViewById(R.id.tv_order);
			viewHolder.tv_vote_count = (TextView) view.findViewById(R.id.tv_vote_count);
			viewHolder.tv_vote_code = (TextView) view.findViewById(R.id.tv_vote_code);
			viewHolder.tv_nickname = (TextView) view.findViewById(R.id.tv_nickname);
			viewHolder.tv_support = (TextView) view.findViewById(R.id.tv_support);
			viewHolder.tv_submit = (TextView) view.findViewById(R.id.tv_submit);
			view.setTag(viewHolder);
		} else{
			viewHolder = (ViewHolder) view.getTag();
		}
		if(list.get(position).getVoteImagePath()!=null){
			// Requests a server-side variant at half the screen width, e.g. a 1080 px screen adds
			// `width=540&height=540`.
			Picasso.with(mContext).load(list.get(position).getVoteImagePath()+"?handletype=11&width="+width/2+"&height="+width/2).into(viewHolder.riv_pic_show);
		}
		// Opens the entry's detail screen with the entry id and partner id as extras.
		viewHolder.riv_pic_show.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, ApplySuccessInfoActivity.class);
				it.putExtra("id",list.get(position).getId());
				it.putExtra("partnerId",list.get(position).getParterId());
				mContext.startActivity(it);
			}
		});
		if(list.get(position).getRank()!=null){
			// Ranks "1" to "3" get their own badge image with no text; any other rank uses the
			// generic badge and prints the rank string on it.
			switch(list.get(position).getRank()){
			case "1":
				viewHolder.iv_pic_order.setImageResource(R.mipmap.img_vote_order_a);
				viewHolder.tv_order.setText("");
				break;
			case "2":
				viewHolder.iv_pic_order.setImageResource(R.mipmap.img_vote_order_b);
				viewHolder.tv_order.setText("");
				break;
			case "3":
				viewHolder.iv_pic_order.setImageResource(R.mipmap.img_vote_order_c);
				viewHolder.tv_order.setText("");
				break;
			default:
				viewHolder.iv_pic_order.setImageResource(R.mipmap.img_vote_order_others);
				viewHolder.tv_order.setText(list.get(position).getRank());
				break;
			}
		}
		// Vote totals are shown only in type 0.
		if(type == 0&&list.get(position).getTiketNum()!=null){
			viewHolder.tv_vote_count.setText(list.get(position).getTiketNum()+"票");
		}else{
			viewHolder.tv_vote_count.setVisibility(View.GONE);
		}
		if(list.get(position).getVoteCode()!=null){
			viewHolder.tv_vote_code.setText("No."+list.get(position).getVoteCode());
		}else{
			viewHolder.tv_vote_code.setText("No.--");			
		}
		if(list.get(position).getNickname()!=null)
			viewHolder.tv_nickname.setText(list.get(position).getNickname());
		if(list.get(position).getZanNum()!=null)
			viewHolder.tv_support.setText(list.get(position).getZanNum());
		// Final alias so the anonymous listeners below can capture the holder.
		final ViewHolder holder=viewHolder;
		viewHolder.tv_support.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled before posting so repeated taps cannot send duplicate likes; error,
				// empty-reply and failure-message paths enable it again.
				holder.tv_support.setClickable(false);
				// Overwrites the shared map with this row's keys; the same keys later identify the
				// row for a dialog vote.
				params.put("toparterId", list.get(position).getParterId());
				params.put("enrollId", list.get(position).getId());
				params.put("voteCode", list.get(position).getVoteCode());
				params.put("recruitId", list.get(position).getRecruitmentId());
				OkHttpClientManager.postAsyn(support_url[type], params,
						new OkHttpClientManager.ResultCallback<String>() {
							@Override
							public void onError(Request request, Exception e) {
								holder.tv_support.setClickable(true);
								e.printStackTrace();
							}

							@Override
							public void onResponse(String response) {
								if (TextUtils.isEmpty(response)) {
									Toast.makeText(mContext, "服务器失联，请稍候", Toast.LENGTH_SHORT).show();
									holder.tv_support.setClickable(true);
									return;
								}
								Type p_type = new TypeToken<InfoJsonBean<List<EnrollWithBLOBs>>>() {
								}.getType();
								InfoJsonBean<List<EnrollWithBLOBs>> info = gson.fromJson(response,
										p_type);
								// On success, updates the view and the list together: the
								// displayed count is parsed from the current text and incremented
								// (e.g. "12" becomes "13"), and `isZan` and `zanNum` are written
								// back so rebinding keeps the new state.
								if (info.getResult().getResultCode().equals("1000")) {
									if (info != null && info.getData() != null
											&& info.getData().size() > 0) {
										Toast.makeText(mContext, "点赞成功", Toast.LENGTH_SHORT).show();
										// In type 1 the submit button also likes, so a successful
										// like disables it as well.
										if(type==1){
											holder.tv_submit
											.setBackgroundResource(R.drawable.button_shape_disable);
											holder.tv_submit.setClickable(false);
										}
										holder.tv_support.setCompoundDrawables(drawable_on,
												null, null, null);
										holder.tv_support
												.setText(""
														+ (Integer.parseInt(holder.tv_support
																.getText().toString()) + 1));
										holder.tv_support.setTag("1");
										list.get(position).setIsZan("1");
										list.get(position).setZanNum(holder.tv_support.getText().toString());
									}
								} else if (info.getResult().getResultCode()
										.equals("3436")) {
									Utils.isCheckOut(mContext);
									
								} else {
									Toast.makeText(mContext,
											info.getResult().getViewMessage(),
											Toast.LENGTH_SHORT).show();
									holder.tv_support.setClickable(true);
								}

							}
						});

			}
		});
		// The label comes from `bn_text[type]`; the click below branches on the same `type`.
		viewHolder.tv_submit.setText(bn_text[type]);
		viewHolder.tv_submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				params.put("toparterId", list.get(position).getParterId());
				params.put("enrollId", list.get(position).getId());
				params.put("voteCode", list.get(position).getVoteCode());
				params.put("recruitId", list.get(position).getRecruitmentId());
				// Type 0 first asks the server for the user's vote allowance and only then opens
				// the dialog.
				if(type==0){
					OkHttpClientManager.postAsyn(vote_info_url, params,
							new OkHttpClientManager.ResultCallback<String>() {
								@Override
								public void onError(Request request, Exception e) {
									e.printStackTrace();
								}

								@Override
								public void onResponse(String response) {
									if (TextUtils.isEmpty(response)) {
										Toast.makeText(mContext, "服务器失联，请稍候", Toast.LENGTH_SHORT).show();
										return;
									}
									Type p_type = new TypeToken<InfoJsonBean<PartnerVoteInfo>>() {
									}.getType();
									InfoJsonBean<PartnerVoteInfo> info = gson.fromJson(response,
											p_type);
									if (info.getResult().getResultCode().equals("1000")) {
										if (info != null && info.getData() != null
												 ) {
											
											// The tip, info and rule views exist only in the
											// non-VIP layout.
											if(!params.get("wide").equals("4")){
												tv_left_tip.setText("一共可投"+info.getData().getMaxNum()+"票，剩余可投"+info.getData().getTotalNum()+"票");
												// `max` is taken from `getTotalNum` (the remaining
												// votes), not `getMaxNum`, so the picker cap matches
												// what is left.
												if(info.getData().getTotalNum()!=null)
													max=Integer.parseInt(info.getData().getTotalNum());
												tv_left_info.setText("剩余空币："+info.getData().getBalanceNum());
												tv_rule_info.setText(info.getData().getOneofcoupons()+"空币=1票");
											}
											// `left` is the balance and `rule` the cost of one
											// vote; `left/rule` is the number of votes that can be
											// afforded.
											left= info.getData().getBalanceNum();
											if(info.getData().getOneofcoupons()!=null)
												rule=Integer.parseInt(info.getData().getOneofcoupons());
											
											// The confirm button is enabled only if at least one
											// vote is affordable.
											if(left/rule>0){
												tv_sure.setBackgroundResource(R.drawable.button_shape);
												tv_sure.setClickable(true);
											}else{
												tv_sure.setBackgroundResource(R.drawable.button_shape_disable);
												tv_sure.setClickable(false);
											}
											// Each opening starts at zero and records which row
											// the dialog is voting for, before the dialog is
											// shown.
											tv_count_show.setText("0");
											cur=position;
											dialog.show();
										}
									} else if (info.getResult().getResultCode()
											.equals("3436")) {
										Utils.isCheckOut(mContext);
									} else {
										Toast.makeText(mContext,
												info.getResult().getViewMessage(),
												Toast.LENGTH_SHORT).show();
									}
									
								}
							});
				}else {
					// This branch likes the entry through `support_url[1]` instead of opening the
					// dialog; on success it also disables the like button.
					if(type==1){
						holder.tv_submit.setClickable(false);
					}
					OkHttpClientManager.postAsyn(support_url[1], params,
							new OkHttpClientManager.ResultCallback<String>() {
								@Override
								public void onError(Request request, Exception e) {
									holder.tv_submit.setClickable(true);
									e.printStackTrace();
								}

								@Override
								public void onResponse(String response) {
									if (TextUtils.isEmpty(response)) {
										Toast.makeText(mContext, "服务器失联，请稍候", Toast.LENGTH_SHORT).show();
										holder.tv_submit.setClickable(true);
										return;
									}
									Type p_type = new TypeToken<InfoJsonBean<List<EnrollWithBLOBs>>>() {
									}.getType();
									InfoJsonBean<List<EnrollWithBLOBs>> info = gson.fromJson(response,
											p_type);
									if (info.getResult().getResultCode().equals("1000")) {
										if (info != null && info.getData() != null
												&& info.getData().size() > 0) {
											Toast.makeText(mContext, "点赞成功", Toast.LENGTH_SHORT).show();
											if(type==1){
												holder.tv_submit
												.setBackgroundResource(R.drawable.button_shape_disable);
											}
											holder.tv_support.setCompoundDrawables(drawable_on,
													null, null, null);
											holder.tv_support.setClickable(false);
											// Same increment as the like button, e.g. "7" becomes
											// "8", mirrored into `zanNum`.
											holder.tv_support
													.setText(""
															+ (Integer.parseInt(holder.tv_support
																	.getText().toString()) + 1));
											holder.tv_support.setTag("1");
											list.get(position).setIsZan("1");
											list.get(position).setZanNum(holder.tv_support.getText().toString());
										}
									} else if (info.getResult().getResultCode()
											.equals("3436")) {
										Utils.isCheckOut(mContext);
									} else {
										Toast.makeText(mContext,
												info.getResult().getViewMessage(),
												Toast.LENGTH_SHORT).show();
										// On a failure message the submit button is enabled again
										// so the user can retry.
										holder.tv_submit.setClickable(true);
									}
									
								}
							});
				}
				
			}
		});
		// The tag is recomputed from the entry on each bind because recycled views carry the
		// previous row's tag; the state below is then read from it.
		if(list.get(position).getIsZan().equals("1")){
			viewHolder.tv_support.setTag("1");
		}else{
			viewHolder.tv_support.setTag("0");
		}
		// In type 1, liking and submitting are the same action, so a liked row disables both
		// buttons and shows the "on" icon; an unliked row enables both.
		if(type==1){
			if (viewHolder.tv_support.getTag().equals("1")) {
				viewHolder.tv_submit
						.setBackgroundResource(R.drawable.button_shape_disable);
				viewHolder.tv_submit.setClickable(false);
				viewHolder.tv_support.setCompoundDrawables(drawable_on, null,
						null, null);
				viewHolder.tv_support.setClickable(false);
			} else {
				viewHolder.tv_submit.setBackgroundResource(R.drawable.button_shape);
				viewHolder.tv_submit.setClickable(true);
				viewHolder.tv_support.setCompoundDrawables(drawable_off, null, null,
							null);
				viewHolder.tv_support.setClickable(true);
			}
		}else{
			// In type 0 the two buttons are independent: the like button follows `isZan` and the
			// vote button follows `isVote`.
			if (viewHolder.tv_support.getTag().equals("1")) {
				viewHolder.tv_support.setCompoundDrawables(drawable_on, null, null,
						null);
				viewHolder.tv_support.setClickable(false);
			} else {
					viewHolder.tv_support.setCompoundDrawables(drawable_off, null, null,
							null);
					viewHolder.tv_support.setClickable(true);
			}
			if(list.get(position).getIsVote().equals("1")){
				viewHolder.tv_submit
						.setBackgroundResource(R.drawable.button_shape_disable);
				viewHolder.tv_submit.setClickable(false);
			}else{
				viewHolder.tv_submit.setBackgroundResource(R.drawable.button_shape);
				viewHolder.tv_submit.setClickable(true);
			}
		}

		return view;
	}

	/**
	 * Caches a row's child views; it is stored as the row view's tag.
	 */
	static final class ViewHolder {
		RoundImageView riv_pic_show;
		ImageView iv_pic_order;
		TextView tv_order;
		TextView tv_vote_count;
		TextView tv_vote_code;
		TextView tv_nickname;
		TextView tv_support;
		TextView tv_submit;
	}
}
