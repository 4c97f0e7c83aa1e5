/*
 * Backs a detail list that mixes photos and comments, using the parallel content_type list to pick
 * a layout for each position. Photo rows are sized to the screen width from the photo's stored
 * width and height, then loaded with an upscaling-only transformation. Comment rows fill in the
 * avatar, name, text and time from a CommentInfo.
 */
package com.drabera.liekong.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabera.liekong.R;
import com.drabera.liekong.models.CommentInfo;
import com.drabera.liekong.models.ProductPhoto;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.List;

public class SquareHotDetailAdapter extends BaseAdapter {

	private List content_list = null;
	private List content_type = null;
	/**
	 * Screen width in pixels, read in the constructor and used both for photo layout widths and as
	 * the transformation target.
	 */
	int width;

	private Context mContext;

	public SquareHotDetailAdapter() {
		super();
	}

	/**
	 * content_type runs parallel to content_list: "1" marks a ProductPhoto at that position, and
	 * anything else marks a CommentInfo.
	 */
	public SquareHotDetailAdapter(Context context, List content_list, List content_type) {
		this.mContext = context;
		this.content_list = content_list;
		this.content_type = content_type;
		
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		width = wm.getDefaultDisplay().getWidth();
	}

	@Override
	public int getCount() {
		return content_list.size();
	}

	@Override
	public Object getItem(int position) {
		return content_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		// The passed view is never reused: a fresh layout is inflated for every row. A photo row
		// is therefore never bound to a recycled comment layout, or the other way round.
		if (content_type.get(position).equals("1")) {
			// 图片
			view = LayoutInflater.from(mContext).inflate(
					R.layout.square_hot_detail_photo_item, null);

			ImageView iv = (ImageView) view
					.findViewById(R.id.hot_detail_photo_item);
			// 调整图片高度
			LayoutParams layoutParams = iv.getLayoutParams();
			String w = ((ProductPhoto)content_list.get(position)).getWidth();
			String h = ((ProductPhoto)content_list.get(position)).getHeight();
			// The photo's stored width and height strings are parsed as doubles; for a 1080 px
			// screen and a 720×1280 photo, the height is 1080 / 720 * 1280 = 1920.
			layoutParams.width = width;
			layoutParams.height = new Double(width
					/ (Double.parseDouble(w)) * Double.parseDouble(h))
					.intValue();
			iv.setLayoutParams(layoutParams);
			Picasso.with(mContext)
					.load(((ProductPhoto)content_list.get(position)).getPath())
					.transform(new FillScreenTransformation()).into(iv);
		} else {
			// 评论
			view = LayoutInflater.from(mContext).inflate(
					R.layout.comm_comment_content, null);

			ImageView commenterHeadPic = (ImageView) view
					.findViewById(R.id.iv_comment_item_personal);
			Picasso.with(mContext).load(((CommentInfo)content_list.get(position)).getCommenterHeadPic())
					.into(commenterHeadPic);

			// Each text field is set only when its value is non-null, so a null leaves the
			// layout's default text.
			if (((CommentInfo)content_list.get(position)).getCommenterName() != null) {
				TextView commenterName = (TextView) view
						.findViewById(R.id.iv_hot_detail_item_title);
				commenterName.setText(((CommentInfo)content_list.get(position)).getCommenterName()
						.toString());
			}

			if (((CommentInfo)content_list.get(position)).getCommentContent() != null) {
				TextView commentContent = (TextView) view
						.findViewById(R.id.iv_hot_detail_item_subtitle);
				commentContent.setText(((CommentInfo)content_list.get(position)).getCommentContent()
						.toString());
			}

			if (((CommentInfo)content_list.get(position)).getCreateTimestr() != null) {
				TextView createTimeStr = (TextView) view
						.findViewById(R.id.time_show);
				createTimeStr.setText(((CommentInfo)content_list.get(position)).getCreateTimestr()
						.toString());
			}
		}

		return view;
	}

	/**
	 * Unlike the cover transformation in SquareHotAdapter, this one only enlarges images narrower
	 * than the screen: a 540×400 source on a 1080 px screen becomes 1080×800. A wider source is
	 * returned unchanged, and the ImageView's layout width then bounds it.
	 */
	public class FillScreenTransformation implements Transformation {

		@Override
		public Bitmap transform(Bitmap source) {
			int targetWidth = width;
			// 只放大比屏幕窄的图片
			if(source.getWidth() < targetWidth) {
				double targetHeight = (double) targetWidth / source.getWidth()
						* source.getHeight();
				Bitmap result = Bitmap.createScaledBitmap(source, targetWidth,
						new Double(targetHeight).intValue(), false);
				if (result != source) {
					source.recycle();
				}
				return result;
			}
			
			return source;
		}

		@Override
		public String key() {
			return "square()";
		}
	}
}
