/*
 * Lists orders like OrderAdapter but adds a delete mode: isDel shows a check image on each row,
 * and each OrderInfo's isCheck flag records its selection. setState enters or leaves the mode with
 * every flag cleared, setCheck and setAllCheck change flags, and isAll, isEmpty and getCheckCount
 * report on them for the caller. del removes a row by position, while cancelling from a row's
 * dialog only sends the request and checks the reply.
 */
package com.evnodor.kaikeba.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.evnodor.kaikeba.OrderActivity;
import com.evnodor.kaikeba.R;
import com.evnodor.kaikeba.dialog.DialogCustomAlert;
import com.evnodor.kaikeba.imgloader.ImageLoader;
import com.evnodor.kaikeba.model.OrderInfo;
import com.evnodor.kaikeba.model.outmodel.GetOrderListOutModel;
import com.evnodor.kaikeba.net.ConnectServer;
import com.evnodor.kaikeba.net.MyVolley;
import com.evnodor.kaikeba.polyv.VideoDownLoadManeger;
import com.evnodor.kaikeba.utils.DataManager;
import com.evnodor.kaikeba.utils.MapperUtil;
import com.evnodor.kaikeba.utils.Tools;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class OrderListAdapter extends BaseAdapter {

	private List<OrderInfo> data;
	Context context;

	private LayoutInflater inflater = null; // 首先需要一个LayoutInflater
	private static ViewHolder holder;
	private ImageLoader imageLoader;
	private boolean isLoad = true;
	/**
	 * Read by getView to show or hide the check images; changed through setState.
	 */
	public boolean isDel = false;
	private Handler handler = new Handler();

	private VideoDownLoadManeger downLoadManeger;
	private DecimalFormat decimalFormat;
	MyVolley volley;

	private Runnable runnable = new Runnable() { // 创建一个Runnable实例，重新开始下载
		@Override
		public void run() {
			isLoad = true;
			downLoadManeger.reDownLoad();
		}
	};

	public OrderListAdapter(Context context, List<OrderInfo> objects) {
		this.data = objects;
		this.context = context;
		imageLoader = ImageLoader.getInstance();
		downLoadManeger = VideoDownLoadManeger.getInstance(context);
		inflater = LayoutInflater.from(context);
		decimalFormat = new DecimalFormat("0.00");
		volley = MyVolley.getInstance(context);
	}

	@Override
	public int getCount() {
		return data != null ? data.size() : 0;
	}

	/**
	 * Only indices below the list size are removed; nothing happens with null data.
	 */
	public void del(int position) {
		if (data != null && position < data.size()) {
			data.remove(position);
			notifyDataSetChanged();
		}
	}

	/**
	 * Clearing every check whenever the mode changes means the mode always starts with nothing
	 * selected; the list is then redrawn.
	 */
	public void setState(boolean isdel) {
		isDel = isdel;
		if (data != null) {
			Iterator iterator = data.iterator();
			while (iterator.hasNext()) {
				OrderInfo Info = (OrderInfo) iterator.next();
				Info.isCheck = false;
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * True when every order is checked; with null or empty data it is also true, since no
	 * unchecked order is found. E.g. three orders with two checked gives false.
	 */
	public boolean isAll() {
		boolean isAll = true;
		if (data != null) {
			Iterator iterator = data.iterator();
			while (iterator.hasNext()) {
				OrderInfo Info = (OrderInfo) iterator.next();
				if (!Info.isCheck) {
					isAll = false;
					break;
				}
			}
		}
		return isAll;
	}

	/**
	 * Reports whether no order is checked, not whether the list has rows: two rows with none
	 * checked return true, and null data returns true.
	 */
	@Override
	public boolean isEmpty() {

		boolean isAll = true;
		if (data != null) {
			Iterator iterator = data.iterator();
			while (iterator.hasNext()) {
				OrderInfo Info = (OrderInfo) iterator.next();
				if (Info.isCheck) {
					isAll = false;
					break;
				}
			}
		}
		return isAll;
	}

	/**
	 * Counts the checked orders; 0 for null data.
	 */
	public int getCheckCount() {
		int count = 0;
		if (data != null) {
			Iterator iterator = data.iterator();
			while (iterator.hasNext()) {
				OrderInfo Info = (OrderInfo) iterator.next();
				if (Info.isCheck) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * Sets every flag without notifyDataSetChanged, so the caller has to refresh the list to show
	 * the new check images.
	 */
	public void setAllCheck(boolean isCheck) {
		if (data != null) {
			Iterator iterator = data.iterator();
			while (iterator.hasNext()) {
				OrderInfo Info = (OrderInfo) iterator.next();
				Info.isCheck = isCheck;
			}
		}
	}

	/**
	 * Flips one order's flag, also without refreshing; posion must be a valid index.
	 */
	public void setCheck(int posion) {
		if (data != null) {
			data.get(posion).isCheck = data.get(posion).isCheck ? false : true;
		}
	}

	@Override
	public OrderInfo getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_order, null);
			holder.tv_coures_name = (TextView) convertView.findViewById(R.id.tv_coures_name);
			holder.tv_real_price = (TextView) convertView.findViewById(R.id.tv_real_price);
			holder.img_check = (ImageView) convertView.findViewById(R.id.img_check);
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.tv_coupon = (TextView) convertView.findViewById(R.id.tv_coupon);
			holder.tv_pay = (TextView) convertView.findViewById(R.id.tv_pay);
			holder.tv_cancle_pay = (TextView) convertView.findViewById(R.id.tv_cancle_pay);
			holder.img = (ImageView) convertView.findViewById(R.id.img);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Check images appear only in delete mode and mirror each order's isCheck flag.
		holder.img_check.setVisibility(isDel ? View.VISIBLE : View.GONE);
		holder.img_check.setImageResource(getItem(position).isCheck ? R.drawable.ic_download_select : R.drawable.ic_download_notselect);
		holder.tv_coures_name.setText(getItem(position).o_name);
		holder.tv_real_price.setText("￥" + getItem(position).c_price);
		holder.tv_price.setText("￥" + decimalFormat.format(getItem(position).o_price));
		holder.tv_coupon.setText("已优惠￥" + decimalFormat.format(getItem(position).cp_price));
		// The coupon line shows only when cp_price is above 0.
		holder.tv_coupon.setVisibility(!(getItem(position).cp_price <= 0) ? View.VISIBLE : View.GONE);
		// Captured so the listeners set on this bind refer to the order this view now shows.
		final OrderInfo info = getItem(position);

		holder.tv_pay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				MobclickAgent.onEvent(context, "unfinished_topay");
				Intent intent = new Intent(context, OrderActivity.class);
				intent.putExtra("Coures_Id", info.c_id);
				intent.putExtra("Order_id", info.o_id);
				intent.putExtra("Order_Name", info.o_name);
				intent.putExtra("Order_Price", info.o_price);
				intent.putExtra("Coupon_Price", info.cp_price);
				intent.putExtra("Buy_Type", info.o_type);
				context.startActivity(intent);
			}
		});
		holder.tv_cancle_pay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				ConnectServer.Print("取消订单");
				DialogCustomAlert.getIstance(context, Tools.String(context, R.string.is_cancle), Tools.String(context, R.string.no), Tools.String(context, R.string.is_ok), true, null, new OnClickListener() {

					@Override
					public void onClick(View view) {
						// Cancelling here passes the order id; the row stays in the list.
						postCancleOrdle(info.o_id);
					}
				});

			}
		});
		imageLoader.loadImage(getItem(position).c_pic, holder.img, true);
		return convertView;
	}

	/*----------------------------------取消订单请求网络-----------------------------*/
	public void postCancleOrdle(String orderId) {
		// Sends a PUT to "/v2/accounting/<id>/cancel" with the token read from DataManager at call
		// time; the reply is parsed as GetOrderListOutModel and only passed to Tools.isOK, and the
		// error listener is empty.
		volley.quest(MyVolley.PUT, String.format("/v2/accounting/%s/cancel", orderId), null, DataManager.getInstance(context).getUser_Token(), false, context, new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						GetOrderListOutModel baseModel = MapperUtil.JsonToT(context, response.toString(), GetOrderListOutModel.class);
						Tools.isOK(context, baseModel, false);
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
	}

	class ViewHolder {
		TextView tv_coures_name;
		TextView tv_real_price;
		ImageView img_check;
		TextView tv_price;
		TextView tv_coupon;
		TextView tv_pay;
		TextView tv_cancle_pay;
		ImageView img;
	}

	class DownloadListener implements OnClickListener {
		private OrderInfo Info;
		private int p;
		private ImageView img;

		public DownloadListener(OrderInfo Info, int p, ImageView img) {
			this.Info = Info;
			this.p = p;
			this.img = img;
		}

		@Override
		public void onClick(View v) {
		}

	}

	/**
	 * Releases the list and notifies, so the view shows no rows.
	 */
	public void clean() {
		if (data != null) {
			data.clear();
			data = null;
		}
		notifyDataSetChanged();
	}
}
