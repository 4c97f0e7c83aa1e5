/*
 * Backs a ranked list of flyers: getView binds each FlighterBean row to a reused ViewHolder,
 * loading the avatar and the cover picture with Picasso and scaling the cover to the screen width.
 * The follow and like buttons keep their on/off state in the view tag and in the bean. A tap flips
 * that state at once, then posts asynchronously through OkHttpClientManager, and the icon changes
 * only when the reply carries result code "1000". The avatar opens CenterAssistantActivity. The
 * cover and the comment button open SquareHotDetailActivity with type 0 or 1.
 */
package com.drabera.liekong.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drabera.liekong.CenterAssistantActivity;
import com.drabera.liekong.R;
import com.drabera.liekong.SquareHotDetailActivity;
import com.drabera.liekong.models.FlighterBean;
import com.drabera.liekong.models.InfoJsonBean;
import com.drabera.liekong.tools.OkHttpClientManager;
import com.drabera.liekong.tools.OkHttpClientManager.ResultCallback;
import com.drabera.liekong.tools.UrlServerConfig;
import com.drabera.liekong.tools.Utils;
import com.drabera.liekong.views.RoundImageView;
import com.squareup.okhttp.Request;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

public class SquareHotAdapter extends BaseAdapter {

	private List<FlighterBean> list = null;
	/**
	 * Bounds are set once in the constructor because setCompoundDrawables draws a drawable at its
	 * existing bounds, and a drawable with no bounds would not show.
	 */
	Drawable drawable_notice_on, drawable_notice_off, drawable_support_on,
			drawable_support_off; // 关注、点赞图标

	private String url_followed = UrlServerConfig.CAREFLIGHTER, // 关注飞手
			url_unfollow = UrlServerConfig.CANCELFOLLOWFLIGHTER, // 取消关注飞手
			url_supported = UrlServerConfig.ZANWO; // 赞一个

	/**
	 * Reassigned from Utils.postCommentParams on every follow or like tap, then given the target
	 * id before being posted.
	 */
	HashMap<String, String> params;
	HashMap<Integer, Boolean> is_notice = new HashMap<Integer, Boolean>(), is_support = new HashMap<Integer, Boolean>();

	private Context mContext;

	private Gson gson;
	/**
	 * Screen width in pixels, read once in the constructor; the cover's layout width and the
	 * FillScreenTransformation target width both come from it.
	 */
	int width;

	/**
	 * Leaves the list, context, Gson and drawables unset; only the two-argument constructor
	 * prepares what getView uses.
	 */
	public SquareHotAdapter() {
		super();
	}

	/**
	 * Only the list reference is stored, so the follow and like taps that call setIsFanInfo and
	 * setIsZanInfo change the caller's beans too.
	 */
	public SquareHotAdapter(Context context, List<FlighterBean> list) {
		this.mContext = context;
		this.list = list;

		gson = new Gson();
		drawable_notice_on = context.getResources().getDrawable(
				R.mipmap.img_add_on);
		drawable_notice_on.setBounds(0, 0,
				drawable_notice_on.getMinimumWidth(),
				drawable_notice_on.getMinimumHeight());
		drawable_notice_off = context.getResources().getDrawable(
				R.mipmap.img_add_off);
		drawable_notice_off.setBounds(0, 0,
				drawable_notice_off.getMinimumWidth(),
				drawable_notice_off.getMinimumHeight());
		drawable_support_on = context.getResources().getDrawable(
				R.mipmap.img_support_on);
		drawable_support_on.setBounds(0, 0,
				drawable_support_on.getMinimumWidth(),
				drawable_support_on.getMinimumHeight());
		drawable_support_off = context.getResources().getDrawable(
				R.mipmap.img_support_off);
		drawable_support_off.setBounds(0, 0,
				drawable_support_off.getMinimumWidth(),
				drawable_support_off.getMinimumHeight());
		
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		width = wm.getDefaultDisplay().getWidth();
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
		// The row position serves as the id, so ids follow list order rather than any bean field.
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;

		// A new row is inflated only when there is no recycled view; its child lookups are kept in
		// a ViewHolder stored as the view tag.
		if (view == null) { // 判断有没用缓存布局
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.square_hot_item, null);
			viewHolder.iv_hot_item_personal = (RoundImageView) view
					.findViewById(R.id.iv_hot_item_personal);
			viewHolder.tv_hot_item_pic_order = (ImageView) view
					.findViewById(R.id.tv_hot_item_pic_order);
			viewHolder.tv_hot_item_pic_cover = (ImageView) view
					.findViewById(R.id.tv_hot_item_pic_cover);
			viewHolder.iv_hot_item_title = (TextView) view
					.findViewById(R.id.iv_hot_item_title);
			viewHolder.iv_hot_item_subtitle = (TextView) view
					.findViewById(R.id.iv_hot_item_subtitle);

			viewHolder.tv_hot_item_notice = (TextView) view
					.findViewById(R.id.tv_hot_item_notice);
			viewHolder.tv_hot_item_support = (TextView) view
					.findViewById(R.id.tv_hot_item_support);
			viewHolder.tv_hot_item_comment = (TextView) view
					.findViewById(R.id.tv_hot_item_comment);

			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		if (list.get(position).getHeaderimagepath() != null) {
			Picasso.with(mContext).load(list.get(position).getHeaderimagepath())
					.into(viewHolder.iv_hot_item_personal);
		}

		// Sex "2" puts the female icon to the right of the name, and any other non-null value puts
		// the male icon; a null sex leaves whatever icon the recycled view already had.
		if (list.get(position).getSex() != null) {
			if (list.get(position).getSex().equals("2")) {
				Drawable drawable_famale = mContext.getResources().getDrawable(R.mipmap.img_famale);
				drawable_famale.setBounds(0, 0,
						drawable_famale.getMinimumWidth(),
						drawable_famale.getMinimumHeight());
				viewHolder.iv_hot_item_title.setCompoundDrawables(null, null,
						drawable_famale, null);
			} else {
				Drawable drawable_male = mContext.getResources().getDrawable(R.mipmap.img_male);
				drawable_male.setBounds(0, 0,
						drawable_male.getMinimumWidth(),
						drawable_male.getMinimumHeight());
				viewHolder.iv_hot_item_title.setCompoundDrawables(null, null,
						drawable_male, null);
			}
		}
		// The listener is replaced on every bind and captures the final position, so a recycled
		// view opens the profile of the row it now shows.
		viewHolder.iv_hot_item_personal.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, CenterAssistantActivity.class);
				it.putExtra("partnerId", list.get(position).getPartnerId());
				mContext.startActivity(it);
			}

		});

		if (list.get(position).getHotImagefirst() != null) {
			Picasso.with(mContext)
					.load(list.get(position).getHotImagefirst().getPath())
					.transform(new FillScreenTransformation())
					.into(viewHolder.tv_hot_item_pic_cover);

			// 调整大图
			if (list.get(position).getHotImagefirst().getWidth() != null) {
				// The cover fills the screen width and keeps the source aspect ratio: with a 1080
				// px screen and width "800", height "600", the height is 1080 / 800 * 600 = 810,
				// truncated by intValue.
				LayoutParams layoutParams = viewHolder.tv_hot_item_pic_cover
						.getLayoutParams();
				String w = list.get(position).getHotImagefirst().getWidth();
				String h = list.get(position).getHotImagefirst().getHeight();
				layoutParams.width = width;
				layoutParams.height = new Double(width
						/ (Double.parseDouble(w)) * Double.parseDouble(h))
						.intValue();
				viewHolder.tv_hot_item_pic_cover
						.setLayoutParams(layoutParams);
			}
		}

		// The cover starts the detail screen with type 0, and the comment button starts the same
		// screen with type 1.
		viewHolder.tv_hot_item_pic_cover
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent it = new Intent(mContext, SquareHotDetailActivity.class);
						it.putExtra("partnerId", list.get(position).getPartnerId());
						it.putExtra("type", 0);
						mContext.startActivity(it);
					}

				});

		// Rows 0 to 2 get the first, second and third rank badges. Every other row gets the
		// transparent color, so a recycled view does not keep an earlier badge.
		switch (position) {// 排名图标
		case 0:
			viewHolder.tv_hot_item_pic_order.setImageResource(R.mipmap.img_order_a);
			break;

		case 1:
			viewHolder.tv_hot_item_pic_order.setImageResource(R.mipmap.img_order_b);
			break;

		case 2:
			viewHolder.tv_hot_item_pic_order.setImageResource(R.mipmap.img_order_c);
			break;

		default:
			viewHolder.tv_hot_item_pic_order.setImageResource(R.color.transparent);
			break;
		}

		if (list.get(position).getUserName() != null) {
			viewHolder.iv_hot_item_title.setText(list.get(position)
					.getUserName().toString());
		}

		viewHolder.iv_hot_item_subtitle.setText(list.get(position).getPost()
				+ " | " + list.get(position).getAirportBase());

		// "1" marks a followed flyer. The tag copies that state onto the view so the click handler
		// can read it later. The label text is the same either way, and only the left icon
		// differs.
		if (list.get(position).getIsFanInfo().equals("1")) {
			viewHolder.tv_hot_item_notice.setTag("1");
			viewHolder.tv_hot_item_notice
					.setText(R.string.main_op_notice);
			viewHolder.tv_hot_item_notice.setCompoundDrawables(
					drawable_notice_on, null, null, null);
		} else {
			viewHolder.tv_hot_item_notice.setTag("0");
			viewHolder.tv_hot_item_notice
					.setText(R.string.main_op_notice);
			viewHolder.tv_hot_item_notice.setCompoundDrawables(
					drawable_notice_off, null, null, null);
		}

		// The anonymous listeners and callbacks below need a final reference to the holder.
		final ViewHolder holder = viewHolder;
		viewHolder.tv_hot_item_notice.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tag and the bean flip before the request is sent, so a second tap made while
				// the first request is still pending takes the other branch. Unfollowing stores
				// "2" in the bean, not "0".
				if (holder.tv_hot_item_notice.getTag().equals("0")) {
					holder.tv_hot_item_notice.setTag("1");
					// 关注
					list.get(position).setIsFanInfo("1");
					params = Utils.postCommentParams(mContext);
					params.put(
							"flighterId",
							list.get(position).getPartnerId());
					OkHttpClientManager.postAsyn(url_followed, params,
							new ResultCallback<String>() {

								@Override
								public void onError(Request request, Exception e) {
									e.printStackTrace();
								}

								@Override
								public void onResponse(String response) {
									// An empty reply shows a short toast and leaves the icon
									// unchanged.
									if (TextUtils.isEmpty(response)) {
										Toast.makeText(mContext, "服务器失联，请稍候",
												Toast.LENGTH_SHORT).show();
										return;
									}
									// An anonymous TypeToken subclass keeps the generic
									// InfoJsonBean<String> type, which Gson needs to parse the
									// data field.
									Type p_type = new TypeToken<InfoJsonBean<String>>() {
									}.getType();
									InfoJsonBean<String> info = gson.fromJson(
											response, p_type);

									// Result code "1000" is the only reply that switches the icon
									// to the followed state. Any other code shows the server's
									// viewMessage in a toast.
									if (info.getResult().getResultCode()
											.equals("1000")) {
										if (info.getData().equals("true")) {
											// 关注成功
											
										}
										holder.tv_hot_item_notice
												.setCompoundDrawables(
														drawable_notice_on,
														null, null, null);
										holder.tv_hot_item_notice.setText(R.string.main_op_notice);
									 
									} else {
										Toast.makeText(mContext,
												info.getResult().getViewMessage(), Toast.LENGTH_SHORT)
												.show();
									}
								}
							});
				} else {
					holder.tv_hot_item_notice.setTag("0");

					// 取消关注
					list.get(position).setIsFanInfo("2");

					params = Utils.postCommentParams(mContext);
					params.put(
							"flighterId",
							list.get(position).getPartnerId());
					OkHttpClientManager.postAsyn(url_unfollow, params,
							new ResultCallback<String>() {

								@Override
								public void onError(Request request, Exception e) {
									e.printStackTrace();
								}

								@Override
								public void onResponse(String response) {
									if (TextUtils.isEmpty(response)) {
										Toast.makeText(mContext, "服务器失联，请稍候",
												Toast.LENGTH_SHORT).show();
										return;
									}
									Type p_type = new TypeToken<InfoJsonBean<String>>() {
									}.getType();

									InfoJsonBean<String> info = gson.fromJson(
											response, p_type);
									// On success, the unfollow reply switches the icon back to the
									// off drawable.
									if (info.getResult().getResultCode()
											.equals("1000")) {
										if (info.getData().equals("true")) {
											// 取消关注成功
											

										}
										holder.tv_hot_item_notice
										.setCompoundDrawables(
												drawable_notice_off,
												null, null, null);
								holder.tv_hot_item_notice.setText(R.string.main_op_notice);
									} else {
										Toast.makeText(mContext,
												info.getResult().getViewMessage(),
												Toast.LENGTH_SHORT).show();
									}

								}
							});
				}
			}
		});

		// A liked row is marked not clickable and shows the filled icon; a row that is not yet
		// liked stays clickable with the empty icon.
		if (list.get(position).getIsZanInfo().equals("1")) {
			viewHolder.tv_hot_item_support.setTag("1");
			viewHolder.tv_hot_item_support.setClickable(false);
			viewHolder.tv_hot_item_support.setCompoundDrawables(
					drawable_support_on, null, null, null);
		} else {
			viewHolder.tv_hot_item_support.setTag("0");
			viewHolder.tv_hot_item_support.setClickable(true);
			viewHolder.tv_hot_item_support.setCompoundDrawables(
					drawable_support_off, null, null, null);
		}

		viewHolder.tv_hot_item_support.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only a tag of "0" sends a request. There is no unlike call, so tapping a row
				// that is already liked does nothing.
				if (holder.tv_hot_item_support.getTag().equals("0")) {
					holder.tv_hot_item_support.setTag("1");
					// 点赞
					list.get(position).setIsZanInfo("1");

					params = Utils.postCommentParams(mContext);
					// The like request identifies the flyer by "partnerId", whereas the follow
					// requests use "flighterId".
					params.put("partnerId", list.get(position).getPartnerId());
					OkHttpClientManager.postAsyn(url_supported, params,
							new ResultCallback<String>() {

								@Override
								public void onError(Request request, Exception e) {
									e.printStackTrace();
								}

								@Override
								public void onResponse(String response) {
									if (TextUtils.isEmpty(response)) {
										Toast.makeText(mContext, "服务器失联，请稍候",
												Toast.LENGTH_SHORT).show();
										return;
									}
									Type p_type = new TypeToken<InfoJsonBean<String>>() {
									}.getType();
									InfoJsonBean<String> info = gson.fromJson(
											response, p_type);
									if (info.getResult().getResultCode()
											.equals("1000")) {
										if (info.getData().equals("true")) {
											
										}
										holder.tv_hot_item_support
												.setCompoundDrawables(
														drawable_support_on,
														null, null, null);
									} else {
										Toast.makeText(mContext,
												info.getResult().getViewMessage(), Toast.LENGTH_SHORT)
												.show();
									}
								}
							});
				}
			}
		});

		viewHolder.tv_hot_item_comment
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent it = new Intent(mContext,
								SquareHotDetailActivity.class);
						it.putExtra("partnerId", list.get(position).getPartnerId());
						it.putExtra("type", 1); 
						mContext.startActivity(it);
					}
				});

		return view;
	}

	/**
	 * Scales every loaded cover to the screen width, up or down, keeping the aspect ratio: a
	 * 2160×1620 source on a 1080 px screen becomes 1080×810. The source is recycled only when
	 * Picasso receives a new bitmap, because Picasso requires a transformation to recycle its
	 * input when it returns a different bitmap. key() gives Picasso the cache key for the
	 * transformed result.
	 */
	public class FillScreenTransformation implements Transformation {

		@Override
		public Bitmap transform(Bitmap source) {
			int targetWidth = width;

			double targetHeight = (double) targetWidth / source.getWidth()
					* source.getHeight();
			Bitmap result = Bitmap.createScaledBitmap(source, targetWidth,
					new Double(targetHeight).intValue(), false);
			if (result != source) {
				source.recycle();
			}
			return result;
		}

		@Override
		public String key() {
			return "square()";
		}
	}

	/**
	 * Holds the row's child views so that a recycled row skips findViewById.
	 */
	static final class ViewHolder {
		RoundImageView iv_hot_item_personal; // 头像
		ImageView tv_hot_item_pic_order, tv_hot_item_pic_cover; // 排名图标 封面图片
		TextView iv_hot_item_title, iv_hot_item_subtitle; // 昵称 机构+机场
		TextView tv_hot_item_notice, tv_hot_item_support, tv_hot_item_comment; // 关注 点赞 评论

	}
}
