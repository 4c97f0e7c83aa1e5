/*
 * Binds a list of CardInfo posts into rows of the square_news_item layout, showing the author's
 * avatar, name with a sex icon, a post and airport-base subtitle, the post text, time, place,
 * like, comment and read counts, and up to three thumbnails. Each row's child views are found once
 * and cached in a ViewHolder kept in the row's tag, so recycled rows skip the lookups. Tapping the
 * avatar opens CenterAssistantActivity, tapping the comment count opens SquareNewsDetailActivity,
 * and tapping an unliked count posts a like asynchronously. A like's reply updates the shared
 * CardInfo and redraws only a row that still shows that card.
 */
package com.drabera.liekong.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drabera.liekong.CenterAssistantActivity;
import com.drabera.liekong.R;
import com.drabera.liekong.SquareNewsDetailActivity;
import com.drabera.liekong.models.CardInfo;
import com.drabera.liekong.models.InfoJsonBean;
import com.drabera.liekong.tools.OkHttpClientManager;
import com.drabera.liekong.tools.UrlServerConfig;
import com.drabera.liekong.tools.Utils;
import com.drabera.liekong.views.RoundImageView;
import com.squareup.okhttp.Request;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

public class SquareNewsAdapter extends BaseAdapter {
	private Context mContext = null;
	private List<CardInfo> list = null;
	/**
	 * Rebuilt on every like tap, so it only holds the parameters of the latest request.
	 */
	HashMap<String, String> params;
	String support_url;
	Gson gson;
	/**
	 * Display width in pixels; each thumbnail is requested at a third of it on each side.
	 */
	int width;
	/**
	 * Shared by every row; bounds are set once in the constructor because setCompoundDrawables
	 * draws nothing for a drawable without bounds.
	 */
	Drawable drawable_support;
	Drawable drawable_unsupport;

	/**
	 * Leaves the list and context unset, so only the two-argument constructor prepares the state
	 * the other methods read.
	 */
	public SquareNewsAdapter() {
		super();
	}

	public SquareNewsAdapter(Context context, List<CardInfo> list) {
		this.mContext = context;
		this.list = list;
		support_url = UrlServerConfig.ADDDYNAMICZAN;
		gson = new Gson();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// Read once here, so a later rotation does not change the thumbnail size.
		width = wm.getDefaultDisplay().getWidth();

		drawable_support = mContext.getResources().getDrawable(
				R.mipmap.img_support_on);
		drawable_support.setBounds(0, 0,
				drawable_support.getMinimumWidth(),
				drawable_support.getMinimumHeight());

		drawable_unsupport = mContext.getResources().getDrawable(
				R.mipmap.img_support_off);
		drawable_unsupport.setBounds(0, 0,
				drawable_unsupport.getMinimumWidth(),
				drawable_unsupport.getMinimumHeight());

	}

	@Override
	public int getCount() {
		// Reads the held list on each call, so it reflects items added to that list once the view
		// refreshes.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int id) {
		// The row position doubles as the id.
		return id;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated without a parent, so the root's layout parameters come from the ListView
			// when the row is attached.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.square_news_item, null);
			holder.iv_news_item_personal = (RoundImageView) convertView
					.findViewById(R.id.iv_news_item_personal);
			holder.iv_news_item_title = (TextView) convertView
					.findViewById(R.id.iv_news_item_title);
			holder.iv_news_item_subtitle = (TextView) convertView
					.findViewById(R.id.iv_news_item_subtitle);
			holder.iv_news_item_content = (TextView) convertView
					.findViewById(R.id.iv_news_item_content);
			holder.time_show = (TextView) convertView
					.findViewById(R.id.time_show);
			holder.place_show = (TextView) convertView
					.findViewById(R.id.place_show);
			holder.support_show = (TextView) convertView
					.findViewById(R.id.support_show);
			holder.comment_show = (TextView) convertView
					.findViewById(R.id.comment_show);
			holder.read_show = (TextView) convertView
					.findViewById(R.id.read_show);
			holder.news_item_img_a = (RoundImageView) convertView
					.findViewById(R.id.news_item_img_a);
			holder.news_item_img_b = (RoundImageView) convertView
					.findViewById(R.id.news_item_img_b);
			holder.news_item_img_c = (RoundImageView) convertView
					.findViewById(R.id.news_item_img_c);
			holder.iv_swich = (ImageView) convertView
					.findViewById(R.id.iv_swich);
			// Starts at zero and is overwritten with the card's photo count on every bind.
			holder.photo_num = 0;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}


		Picasso.with(mContext)
				.load(list.get(position).getFlighter().getHeaderimagepath())
				.into(holder.iv_news_item_personal);

		// The listener captures the position and reads the card at click time.
		holder.iv_news_item_personal
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent it = new Intent(mContext,
								CenterAssistantActivity.class);
						it.putExtra("partnerId",list.get(position).getFlighterId());
						mContext.startActivity(it);

					}
				});
		if (list.get(position).getFlighter().getUserName() != null) {
			holder.iv_news_item_title.setText(list.get(position).getFlighter()
					.getUserName().toString());
			if (list.get(position).getFlighter().getSex() != null) {
				// A sex of "2" selects the img_famale icon; any other non-null value selects
				// img_male; a null sex sets no icon.
				if (list.get(position).getFlighter().getSex().equals("2")) {
					Drawable drawable_famale = mContext.getResources()
							.getDrawable(R.mipmap.img_famale);
					drawable_famale.setBounds(0, 0,
							drawable_famale.getMinimumWidth(),
							drawable_famale.getMinimumHeight());
					holder.iv_news_item_title.setCompoundDrawables(null, null,
							drawable_famale, null);
				} else {
					Drawable drawable_male = mContext.getResources()
							.getDrawable(R.mipmap.img_male);
					drawable_male.setBounds(0, 0,
							drawable_male.getMinimumWidth(),
							drawable_male.getMinimumHeight());
					holder.iv_news_item_title.setCompoundDrawables(null, null,
							drawable_male, null);
				}
			}
		}
		
		// Both values present give "A | B"; only one present shows just that one.
		if (!TextUtils.isEmpty(list.get(position).getFlighter().getPost()) && !TextUtils.isEmpty(list.get(position).getFlighter().getAirportBase())) {
			holder.iv_news_item_subtitle.setText(list.get(position).getFlighter().getPost() + " | " + 
					list.get(position).getFlighter().getAirportBase());
		} else if (!TextUtils.isEmpty(list.get(position).getFlighter().getPost())) {
			holder.iv_news_item_subtitle.setText(list.get(position).getFlighter().getPost());
		} else if (!TextUtils.isEmpty(list.get(position).getFlighter().getAirportBase())) {
			holder.iv_news_item_subtitle.setText(list.get(position).getFlighter().getAirportBase());
		}

		if (!TextUtils.isEmpty(list.get(position).getCardContent())) {
		    // GONE with cleared text, rather than only hiding, so a reused row neither shows old
		    // text nor keeps empty space.
		    holder.iv_news_item_content.setVisibility(View.VISIBLE);
			holder.iv_news_item_content.setText(list.get(position)
					.getCardContent().toString());
		} else {
		    holder.iv_news_item_content.setVisibility(View.GONE);
			holder.iv_news_item_content.setText("");
		}

		if (list.get(position).getCreateStr() != null) {
			holder.time_show.setText(list.get(position).getCreateStr());
		}

		// The tag names the card the row shows now, so a like's reply draws only into its own row.
		holder.support_show.setTag(list.get(position));
		if (list.get(position).getZanNum() != null) {
			holder.support_show
					.setText(list.get(position).getZanNum().toString());
			// A liked card gets the "on" icon and a non-clickable count, so it cannot be liked
			// again from this row.
			if(list.get(position).getIszan().equals("1")){
				holder.support_show.setCompoundDrawables(drawable_support, null, null, null);
				holder.support_show.setClickable(false);
			}else{
				holder.support_show.setCompoundDrawables(drawable_unsupport, null, null, null);
				holder.support_show.setClickable(true);
				// Captured so the asynchronous reply reaches this exact row, whose tag it then
				// checks against the card.
				final ViewHolder holder_p = holder;
				holder.support_show.setOnClickListener(new android.view.View.OnClickListener(){
					@Override
					public void onClick(View arg0) {
						// The card is fixed at click time, so the reply updates this card even if
						// the row has since been rebound.
						final CardInfo card = list.get(position);
						params = Utils.postCommentParams(mContext);
						params.put("cardInfoId", card.getId());
						OkHttpClientManager.postAsyn(support_url,params,
		        				new OkHttpClientManager.ResultCallback<String>(){
		        			@Override
		        			public void onError(Request request, Exception e) {
		        				// A network failure only logs; the card and row stay unchanged and
		        				// can be tapped again.
		        				e.printStackTrace();
		        				
		        			}
	
		        			@Override
		        			public void onResponse(String response) {
		        				if(TextUtils.isEmpty(response)){
		        					// An empty reply shows a short toast and changes nothing.
		        					Toast.makeText(mContext, "服务器失联，请稍候", Toast.LENGTH_SHORT).show();
		        				}else{
		        					// A TypeToken keeps the generic type so Gson can build
		        					// InfoJsonBean<String>.
		        					Type p_type = new TypeToken<InfoJsonBean<String>>(){}.getType();
		        					InfoJsonBean<String> info = gson.fromJson(response, p_type);
		        					// The like counts only when the code is "1000" and data is
		        					// "true". The new count is the card's count plus one, e.g. "12"
		        					// becomes "13", and it is written back to the item so a rebind
		        					// shows it; the row is drawn only if it still shows this card.
		        					if (info.getResult().getResultCode().equals("1000")) {
		        						if(info.getData().equals("true")){
		        							card.setIszan("1");
		        							card.setZanNum(""+ (Integer.parseInt(card.getZanNum()) + 1) );
		        							if (holder_p.support_show.getTag() == card) {
		        								holder_p.support_show.setCompoundDrawables(drawable_support, null, null, null);
		        								holder_p.support_show.setClickable(false);
		        								holder_p.support_show.setText(card.getZanNum().toString());
		        							}
		        						}
		        					} else {
		        						// Result code "3436" is handed to Utils.isCheckOut; any
		        						// other failing code shows the server's view message as a
		        						// toast.
		        						if(info.getResult().getResultCode().equals("3436")){
		        							Utils.isCheckOut(mContext);
		        						}else{
		        							Toast.makeText(mContext, info.getResult().getViewMessage(), Toast.LENGTH_SHORT).show();
		        						}
		        					}
		        				}
		        			}});
					}
				});
			}
		}

		if (list.get(position).getCommentNum() != null) {
			holder.comment_show
					.setText(list.get(position).getCommentNum().toString());
		
			
			// Opens the detail screen with the card id and a type of 1; this listener is only set
			// when a comment count is present.
			holder.comment_show.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent it = new Intent(mContext,
							SquareNewsDetailActivity.class);
					it.putExtra("cardId", list.get(position).getId());
					it.putExtra("type", 1);
					mContext.startActivity(it);
				}

			});
			
		}

		if (list.get(position).getReadNum() != null) {
			// The count follows a fixed text prefix.
			holder.read_show.setText("阅读 "
					+ list.get(position).getReadNum().toString());
		}


		if (list.get(position).getPlaceName() != null
				&& !list.get(position).getPlaceName().equals("")) {
			holder.place_show.setText(list.get(position).getPlaceName());
		} else {
			// A null or empty place name shows a fixed fallback text.
			holder.place_show.setText("未知");
		}


		// For example, two photos show thumbnails a and b and make c INVISIBLE, which keeps the
		// row's spacing; zero photos make all three GONE.
		holder.photo_num = list.get(position).getProductPhotoList().size();

		if (holder.photo_num > 0) {
			holder.news_item_img_a.setVisibility(View.VISIBLE);
			holder.news_item_img_a.setBackgroundColor(mContext.getResources()
					.getColor(R.color.personal_info_pic_cover_bg));
			// The path gets a query asking for width/3 on each side, e.g. a width of 1080 requests
			// 360 by 360.
			Picasso.with(mContext)
					.load(list.get(position).getProductPhotoList().get(0)
							.getPath()
							+ "?handletype=11&width="
							+ (width / 3) + "&height=" + (width / 3))
					.into(holder.news_item_img_a);
			if (holder.photo_num > 1) {
				holder.news_item_img_b.setVisibility(View.VISIBLE);
				holder.news_item_img_b.setBackgroundColor(mContext
						.getResources().getColor(R.color.personal_info_pic_cover_bg));
				Picasso.with(mContext)
						.load(list.get(position).getProductPhotoList().get(1)
								.getPath()
								+ "?handletype=11&width="
								+ (width / 3) + "&height=" + (width / 3))
						.into(holder.news_item_img_b);
				if (holder.photo_num > 2) {
					holder.news_item_img_c.setVisibility(View.VISIBLE);
					holder.news_item_img_c.setBackgroundColor(mContext
							.getResources().getColor(R.color.personal_info_pic_cover_bg));
					Picasso.with(mContext)
							.load(list.get(position).getProductPhotoList()
									.get(2).getPath()
									+ "?handletype=11&width="
									+ (width / 3) + "&height=" + (width / 3))
							.into(holder.news_item_img_c);
				} else {
					holder.news_item_img_c.setVisibility(View.INVISIBLE);
				}
			} else {
				holder.news_item_img_b.setVisibility(View.INVISIBLE);
				holder.news_item_img_c.setVisibility(View.INVISIBLE);
			}
		} else {
			holder.news_item_img_a.setVisibility(View.GONE);
			holder.news_item_img_b.setVisibility(View.GONE);
			holder.news_item_img_c.setVisibility(View.GONE);
		}
		// Hidden on every bind.
		holder.iv_swich.setVisibility(View.GONE);

		return convertView;
	}

	/**
	 * Caches one inflated row's child views so getView does not repeat findViewById on reuse.
	 */
	static final class ViewHolder {
		RoundImageView iv_news_item_personal;
		TextView iv_news_item_title;
		TextView iv_news_item_subtitle;
		TextView iv_news_item_content;
		ImageView iv_swich;

		TextView time_show;
		TextView place_show;
		TextView support_show;
		TextView comment_show;
		TextView read_show;

		RoundImageView news_item_img_a;
		RoundImageView news_item_img_b;
		RoundImageView news_item_img_c;

		int photo_num;
	}
}
