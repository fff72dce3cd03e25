/*
 * Shows a list of unpaid orders with name, prices, coupon saving and course image. The pay button
 * starts OrderActivity with the order's fields as extras. The cancel button opens a confirm dialog
 * whose confirm action calls postCancleOrdle, which sends a PUT to the cancel endpoint and, on a
 * successful reply, removes the row and refreshes. Row views are recycled through ViewHolder, so
 * texts and listeners are set again on every getView.
 */
package com.evnodor.kaikeba.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.evnodor.kaikeba.model.outmodel.OutputBaseModel;
import com.evnodor.kaikeba.net.ConnectServer;
import com.evnodor.kaikeba.net.MyVolley;
import com.evnodor.kaikeba.utils.DataManager;
import com.evnodor.kaikeba.utils.MapperUtil;
import com.evnodor.kaikeba.utils.Tools;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONObject;

public class OrderAdapter extends BaseAdapter {

	/**
	 * Kept by reference, so removing a cancelled row also removes it from the caller's list.
	 */
	private List<OrderInfo> data;
	private final Context context;
	private ImageLoader imageLoader;
	private DecimalFormat decimalFormat;
	MyVolley volley;
	private DataManager dataManager;

	public OrderAdapter(Context context, List<OrderInfo> objects) {
		this.data = objects;
		this.context = context;
		imageLoader = ImageLoader.getInstance();
		// The pattern "0.00" always prints two decimals, e.g. 12.5 becomes "12.50" and 3 becomes
		// "3.00".
		decimalFormat = new DecimalFormat("0.00");
		volley = MyVolley.getInstance(context);
		dataManager = DataManager.getInstance(context);
	}

	/**
	 * Releases the list and notifies, so the view shows no rows and getCount returns 0 afterwards.
	 */
	public void clean() {
		if (data != null) {
			data.clear();
			data = null;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data != null ? data.size() : 0;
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
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.tv_coupon = (TextView) convertView.findViewById(R.id.tv_coupon);
			holder.tv_pay = (TextView) convertView.findViewById(R.id.tv_pay);
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.tv_cancle_pay = (TextView) convertView.findViewById(R.id.tv_cancle_pay);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_coures_name.setText(getItem(position).o_name);
		// c_price is printed as it is, while the order and coupon amounts go through
		// decimalFormat.
		holder.tv_real_price.setText("￥" + getItem(position).c_price);
		holder.tv_price.setText("￥" + decimalFormat.format(getItem(position).o_price));
		holder.tv_coupon.setText("已优惠￥" + decimalFormat.format(getItem(position).cp_price));
		// Hidden when there is no discount, that is, when cp_price is 0 or below.
		holder.tv_coupon.setVisibility(getItem(position).cp_price <= 0 ? View.GONE : View.VISIBLE);
		// Captured so the listeners, replaced on each bind, refer to the order this view currently
		// shows.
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
						// position is the row index at bind time, passed on so the success handler
						// knows which row to remove.
						postCancleOrdle(info.o_id, position);
					}
				});

			}
		});
		imageLoader.loadImage(getItem(position).c_pic, holder.img, true);
		return convertView;
	}

	/*----------------------------------取消订单请求网络-----------------------------*/
	public void postCancleOrdle(String orderId, final int position) {
		// The order id goes into the path, e.g. "/v2/accounting/A1/cancel", and the request
		// carries the user token from DataManager.
		volley.quest(MyVolley.PUT, String.format("/v2/accounting/%s/cancel", orderId), null, dataManager.getUser_Token(), false, context, new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						OutputBaseModel baseModel = MapperUtil.JsonToT(context, response.toString(), OutputBaseModel.class);
						// On success the row at position is removed and the list refreshed; both
						// branches dismiss the shared dialog instance. The error listener is
						// empty, so on a failed request this code does not dismiss the dialog.
						if (Tools.isOK(context, baseModel, false)) {
							Tools.dimissDialog(DialogCustomAlert.mInstance);
							data.remove(position);
							notifyDataSetChanged();
						} else {
							Tools.dimissDialog(DialogCustomAlert.mInstance);
						}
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
		TextView tv_price;
		TextView tv_coupon;
		TextView tv_pay;
		TextView tv_cancle_pay;
		ImageView img;
	}
}
