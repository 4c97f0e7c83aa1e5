/*
 * Lets the user pick counts of 2, 5, 10 and 20 vouchers, shows the running total, and pays for it
 * through Alipay. Each row's minus and add buttons change its count text. A TextWatcher on that
 * text stores the count in map by row position and sums all four rows into tv_order_money. The
 * finish button checks that this total is above zero and calls completeOrder, which posts the
 * amount and user id to get an order id. gotoPayAli then trades that id for an Alipay order
 * string, and pay runs PayTask on a worker thread and sends the result back to mHandler on the
 * main thread.
 */
package com.drabera.liekong;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drabera.liekong.models.InfoJsonBean;
import com.drabera.liekong.models.PayResult;
import com.drabera.liekong.models.ZhiFuBaoOrderBean;
import com.drabera.liekong.tools.MyApplication;
import com.drabera.liekong.tools.OkHttpClientManager;
import com.drabera.liekong.tools.UrlServerConfig;
import com.drabera.liekong.tools.Utils;
import com.squareup.okhttp.Request;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VoteBuyActivity extends Activity implements View.OnClickListener {

    /**
     * Face values in ￥ of the four voucher rows. initList adds them in row order, matching the
     * order of img.
     */
    private static final int TYPETWO = 2;
    private static final int TYPEFIVE = 5;
    private static final int TYPETEN = 10;
    private static final int TYPETWEENTY = 20;
    private ListView lv_voucher;
    private List<Integer> list;
    private TextView tv_order_money;
    private Button btn_finish_order;
    private int[] img;
    private SharedPreferences prefs;
    private Gson gson;
    /**
     * Maps a row position to its chosen count. Only the TextWatcher fills it, and a row that was
     * never changed has no entry and adds nothing to the total.
     */
    private HashMap<Integer, Integer> map;

    /****************************
     * 支付宝支付
     ****************************/
    private static final int SDK_PAY_FLAG = 3;

    /**
     * The handler is created as a field on the main thread, so messages sent from the payment
     * thread are handled on the main thread, where finish() and UI calls belong.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // PayResult parses the raw string returned by PayTask.pay, and getResultStatus
                    // gives the status code compared below.
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档

                    if (TextUtils.equals(resultStatus, "9000")) {
                        // Only status 9000 closes the screen. Any other status leaves it open and
                        // shows nothing.
                        finish();
                    } else {
                        // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                        }
                    }
                    break;
                }

                default:
                    break;
            }
        }

        ;
    };
    TextView tv_return;
    TextView tv_tab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_vote);
        tv_return = (TextView) findViewById(R.id.tv_return);
        tv_return.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_tab = (TextView) findViewById(R.id.tv_tab);
        tv_tab.setText("空券订单");
        initView();
        MyApplication.getInstance().addActivity(this);
    }

    private void initView() {
        gson = new Gson();
        // Row images indexed by position, in the same order as list: position 0 is the 2 voucher
        // and position 3 is the 20 voucher.
        img = new int[]{R.mipmap.two_voucher, R.mipmap.five_voucher, R.mipmap.ten_voucher, R.mipmap.tweenty_voucher};
        map = new HashMap<Integer, Integer>();
        initList();
        lv_voucher = (ListView) findViewById(R.id.lv_voucher);
        VoucherAdapter adapter = new VoucherAdapter();
        lv_voucher.setAdapter(adapter);
        btn_finish_order = (Button) findViewById(R.id.btn_finish_order);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        tv_order_money = (TextView) findViewById(R.id.tv_order_money);
        // The total starts at 0, so the finish button refuses to order until some count has been
        // added.
        tv_order_money.setText(0 + "");
        btn_finish_order.setOnClickListener(this);

    }

    private void initList() {
        list = new ArrayList<Integer>();
        list.add(TYPETWO);
        list.add(TYPEFIVE);
        list.add(TYPETEN);
        list.add(TYPETWEENTY);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_finish_order:
                // tv_order_money is only ever written from an int, so parseInt reads a number. A
                // total of 0 is rejected with a toast instead of creating an order.
                if (!TextUtils.isEmpty(tv_order_money.getText().toString()) && Integer.parseInt(tv_order_money.getText().toString()) > 0)
                    completeOrder(); // 下单
                else
                    Toast.makeText(this, "订单金额不能为0", Toast.LENGTH_SHORT).show();
                break;

            default:
                break;
        }
    }

    private void completeOrder() {
        // The amount sent is the displayed total. For example, three 10 vouchers and one 2 voucher
        // send "32".
        String order_money = tv_order_money.getText().toString();
        String url = UrlServerConfig.GETORDERNUMBER;
        HashMap<String, String> params = Utils.postCommentParams(this);
        params.put("chargeAmount", order_money);
        // The user id is read from the default preferences, and an empty string is sent if none is
        // stored.
        params.put("partnerId", prefs.getString("user_id", ""));
        OkHttpClientManager.postAsyn(url, params, new OkHttpClientManager.ResultCallback<String>() {

            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(String response) {
                if (TextUtils.isEmpty(response)) {
                    Toast.makeText(VoteBuyActivity.this, "服务器失联，请稍候", Toast.LENGTH_SHORT).show();
                } else {
                    Type p_type = new TypeToken<InfoJsonBean<ZhiFuBaoOrderBean>>() {
                    }.getType();
                    InfoJsonBean<ZhiFuBaoOrderBean> info = gson.fromJson(response, p_type);

                    if ("1000".equals(info.getResult().getResultCode())) {
                        // 下单成功，获取支付宝订单信息

                        String cid = info.getData().getId();
                        // The id of the created order is sent on as "cid" to get the Alipay order
                        // string.
                        gotoPayAli(cid);
                    } else {
                        // 下单失败
                        if (info.getResult().getResultCode().equals("3436")) {
                            Utils.isCheckOut(VoteBuyActivity.this);
                        }else {
                            Toast.makeText(VoteBuyActivity.this, info.getResult().getViewMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
    }

    private void gotoPayAli(String orderNum) {
        HashMap<String, String> params = Utils.postCommentParams(this);
        params.put("type", "1");
        params.put("cid", orderNum);
        String url = UrlServerConfig.GOTOALIPAY;

        OkHttpClientManager.postAsyn(url, params, new OkHttpClientManager.ResultCallback<String>() {

            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(String response) {
                if (TextUtils.isEmpty(response)) {
                    Toast.makeText(VoteBuyActivity.this, "服务器失联，请稍候", Toast.LENGTH_SHORT).show();
                } else {
                    Type p_type = new TypeToken<InfoJsonBean<String>>() {
                    }.getType();
                    // Here the data field is a plain string, which is the order string handed to
                    // PayTask.
                    InfoJsonBean<String> info = gson.fromJson(response, p_type);
                    if ("1000".equals(info.getResult().getResultCode())) {
                        // 打开支付宝支付页面

                        String orderInfo = info.getData();

                        // 完整的符合支付宝参数规范的订单信息
                        pay(orderInfo);
                    } else {
                        if (info.getResult().getResultCode().equals("3436")) {
                            Utils.isCheckOut(VoteBuyActivity.this);
                        }else {
                            Toast.makeText(VoteBuyActivity.this, info.getResult().getViewMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
    }

    /**
     * PayTask.pay blocks until the payment finishes, so it runs on a new thread and its result is
     * sent back through mHandler.
     */
    private void pay(final String orderInfo) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(VoteBuyActivity.this);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(orderInfo);

                // SDK_PAY_FLAG lets handleMessage recognise the payment result, and obj carries
                // the raw result string for PayResult.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Builds one row per voucher value. Each row's count text drives both its own price and the
     * shared order total.
     */
    class VoucherAdapter extends BaseAdapter {
        boolean isMinus = false;

        @Override
        public int getCount() {
            // The count comes from img, so img and list must keep the same length of four.
            return img.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // convertView is ignored, so each call inflates a new row. A rebuilt row takes back the
            // count that map keeps for its position.
            View view = View.inflate(VoteBuyActivity.this, R.layout.voucher_item, null);
            final ImageView iv_voucher = (ImageView) view.findViewById(R.id.iv_voucher);
            final TextView tv_rmb_num = (TextView) view.findViewById(R.id.tv_rmb_num);
            final TextView tv_voucher_number = (TextView) view.findViewById(R.id.tv_voucher_number);
            Button btn_minus = (Button) view.findViewById(R.id.btn_minus);
            Button btn_add = (Button) view.findViewById(R.id.btn_add);
            iv_voucher.setBackgroundResource(img[position]);
            // The saved count is restored before the TextWatcher is attached, so this restore does
            // not recompute the total.
            if (map.get(position) != null) tv_voucher_number.setText(map.get(position) + "");
            // The first price uses the count text. For example, the 10 row with "0" shows ￥0, and
            // after three adds shows ￥30.
            tv_rmb_num.setText("￥" + list.get(position) * (Integer.parseInt(tv_voucher_number.getText().toString())));

            tv_voucher_number.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The count text is only set from ints, by the buttons or from map.
                    int voucher_number = (Integer.parseInt(tv_voucher_number.getText().toString()));
                    if (voucher_number > 0)
                        isMinus = true;
                    else isMinus = false;

                    // Stores this row's count and then sums every row. For example, two 2 vouchers
                    // and one 10 voucher give 2*2 + 1*10 = 14. The loop bound of 4 matches the
                    // size of list.
                    map.put(position, voucher_number);
                    int total_money = 0;
                    for (int i = 0; i < 4; i++) {
                        if (map.get(i) != null) {
                            int money = list.get(i);
                            total_money += map.get(i) * money;
                        }
                    }
                    tv_order_money.setText(total_money + "");
                }

            });
            btn_minus.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Minus stops at zero, so a count never goes negative.
                    int num = Integer.parseInt(tv_voucher_number.getText().toString());
                    if (num > 0) {
                        num--;
                        tv_voucher_number.setText(num + "");
                        tv_rmb_num.setText("￥" + list.get(position) * num);
                    }
                }
            });

            btn_add.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int num = Integer.parseInt(tv_voucher_number.getText().toString());
                    num++;
                    // Setting the text fires the TextWatcher, which updates map and the total. The
                    // row price is updated on the next line.
                    tv_voucher_number.setText(num + "");
                    tv_rmb_num.setText("￥" + list.get(position) * num);
                }
            });

            return view;
        }

    }

}
