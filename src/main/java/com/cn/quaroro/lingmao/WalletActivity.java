/*
 * Shows the current user's wallet totals and leads to the withdrawal, records and shopping
 * screens. Every onResume calls getHttpData, which builds a signed request with JSonData on a
 * background thread, posts it to the wallet URL and stores three amount strings in fields. It then
 * sends message 1 so mhandle copies those fields into the TextViews on the main thread, or message
 * -1 to offer a retry dialog. getCash decides whether the withdrawal screen may open from the same
 * all_money field, so it uses whatever the last successful load stored, starting from "0.0".
 */
package com.cn.quaroro.lingmao;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.quaroro.comment.UntilComment;
import com.cn.quaroro.network.CheckNetword;
import com.cn.quaroro.network.KeyBase64;
import com.cn.quaroro.network.MD5;
import com.cn.quaroro.network.MyHttpRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletActivity extends Activity implements View.OnClickListener {

    private RelativeLayout wallet_back;
    private ImageView wallet_adv;
    private TextView wallet_all_money, wallet_noback_nomey, wallet_yesterday_nomey, wallet_record, wallet_goshopping_tv, wallet_getcash_tv;
    private CheckNetword check;
    /**
     * Result code that goShospping hands back to the caller, together with a "result" extra of
     * "1".
     */
    private int RESULT_CODE = 1;
    /**
     * Relative path; initData makes it a full URL by prefixing UntilComment.BASE_WALLET_URL, so it
     * must run exactly once before the first request.
     */
    private String url = "es_refund/api/smy/getbyuid";
    /**
     * Written by the request thread and read on the main thread; the "0.0" start values give the
     * screen and getCash something to use before the first reply arrives.
     */
    private String all_money = "0.0", yesterday_nomey = "0.0", noback_nomey = "0.0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.wallet_activity);

        initLayout();

        initData();

        initLisenning();
    }

    /**
     * Created as a field of an activity on the main thread, so handleMessage runs there and may
     * touch views; -1 means the load failed and 1 means the amount fields were refreshed.
     */
    private Handler mhandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case -1:
                    // Passing true makes the dialog's OK button call getHttpData again.
                    showDialog("警告", "加载失败，重新加载？", true);
                    break;
                case 1:
                    reSetText();
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Amounts are shown exactly as the server sent them, with the yuan sign in front; "12.5"
     * becomes "￥12.5".
     */
    private void reSetText() {
        wallet_all_money.setText("￥" + all_money);
        wallet_noback_nomey.setText("￥" + noback_nomey);
        wallet_yesterday_nomey.setText("￥" + yesterday_nomey);
    }

    private void initLayout() {

        wallet_back = (RelativeLayout) findViewById(R.id.wallet_back);
        wallet_all_money = (TextView) findViewById(R.id.wallet_all_money);
        wallet_noback_nomey = (TextView) findViewById(R.id.wallet_noback_nomey);
        wallet_yesterday_nomey = (TextView) findViewById(R.id.wallet_yesterday_nomey);
        wallet_goshopping_tv = (TextView) findViewById(R.id.wallet_goshopping_tv);
        wallet_getcash_tv = (TextView) findViewById(R.id.wallet_getcash_tv);
        wallet_record = (TextView) findViewById(R.id.wallet_record);
        wallet_adv = (ImageView) findViewById(R.id.wallet_adv);

    }

    private void initData() {

        url = UntilComment.BASE_WALLET_URL + url;

    }

    private void initLisenning() {

        wallet_back.setOnClickListener(this);
        wallet_goshopping_tv.setOnClickListener(this);
        wallet_getcash_tv.setOnClickListener(this);
        wallet_record.setOnClickListener(this);

    }


    /**
     * Loading on every resume, not only on create, refreshes the totals after the user returns
     * from the withdrawal screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getHttpData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.wallet_back:
                finish();
                break;

            case R.id.wallet_record:
                cashRecord();
                break;

            case R.id.wallet_goshopping_tv:
                goShospping();
                break;

            case R.id.wallet_getcash_tv:
                getCash();
                break;
            default:
                break;
        }

    }

    /**
     * With no network the warning offers no retry; otherwise the zero check runs before the
     * under-50 check. Example: "30.5" parses to 30.5, matches none of the zero spellings, is below
     * 50 and gets the under-50 dialog; "50" passes and opens WalletCashActivity with the same
     * string as the "allMoney" extra.
     */
    private void getCash() {

        if (check == null) {
            check = new CheckNetword(this);
        }

        if (!check.netWorkState(false)) {
            showDialog("警告", "当前没有网络，请检查网络！", false);

        } else {
            double temp = 0;
            if (all_money != null) {
                temp = Double.parseDouble(all_money);
            }
            // Zero is matched as text in three spellings; another form such as "0.000" falls
            // through to the temp < 50 branch, which also blocks it.
            if (all_money == null || all_money.equals("0") || all_money.equals("0.0") || all_money.equals("0.00")) {
                showDialog("警告", "对不起，您的金额为0，不能提取现金！", true);
            } else if (temp < 50) {
                showDialog("警告", "您的金额小于50元，暂时不能提现", true);
            } else {
                Intent intent = new Intent();
                intent.setClass(this, WalletCashActivity.class);
                intent.putExtra("allMoney", all_money);
                startActivity(intent);
            }
        }

    }

    /**
     * Ends this screen with RESULT_CODE and "result" set to "1", leaving it to the caller to act
     * on that pair.
     */
    private void goShospping() {

        Intent intent = new Intent();
        intent.putExtra("result", "1");
        setResult(RESULT_CODE, intent);
        finish();


    }

    /**
     * When the network check fails nothing is requested and no dialog is shown from here.
     */
    private void getHttpData() {

        if (check == null) {
            check = new CheckNetword(this);
        }

        if (check.netWorkState(true)) {

            Thread t = new Thread(new Runnable() {

                @Override
                public void run() {
                    String paraStr = JSonData();
                    ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("paraStr", paraStr));
                    MyHttpRequest http = new MyHttpRequest();
                    String result = http.httpRequestes(url, params);

                    if (result.isEmpty()) {

                        mhandle.sendEmptyMessage(-1);
                    } else {

                        JSONObject ob;
                        try {
                            ob = new JSONObject(result);
                            String err = ob.optString("code");

                            // Only a "code" of "0" counts as success; any other value, including a
                            // missing key that optString turns into "", sends -1.
                            if (err.equals("0")) {

                                String c = ob.optString("content");
                                // A JSON null "content" comes back from optString as the text
                                // "null"; it is read as no wallet record, and all three amounts
                                // are reset to "0.0".
                                if (c.equals("null")) {
                                    all_money = "0.0";
                                    noback_nomey = "0.0";
                                    yesterday_nomey = "0.0";
                                    mhandle.sendEmptyMessage(1);

                                } else {
                                    JSONObject json = new JSONObject(c);
                                    // Only activitytotal is guarded against null, because getCash
                                    // parses that string as a number; the other two are only
                                    // displayed.
                                    all_money = json.isNull("activitytotal") ? "0.0" : json.optString("activitytotal");
                                    noback_nomey = json.optString("refundingtotal");
                                    yesterday_nomey = json.optString("lasttotal");
                                    mhandle.sendEmptyMessage(1);
                                }


                            } else {

                                mhandle.sendEmptyMessage(-1);
                            }
                        } catch (JSONException e) {

                            mhandle.sendEmptyMessage(-1);
                            e.printStackTrace();
                        }

                    }
                }
            });

            t.start();

        }

    }

    /**
     * The user id goes into a single-quoted JSON-like string. After KeyBase64.encoded it is
     * prefixed with "info" and encoded again for "data". The sign is taken from the once-encoded
     * content, not from data, and rand is a random int as text. On an exception the method returns
     * "".
     */
    private String JSonData() {
        String result = "";
        try {
            //编码并签名请求参数
            String tem = "{'userid':'" + UntilComment.user_id + "'}";
            String content = "info" + KeyBase64.encoded(tem);
            String data = KeyBase64.encoded(content);
            String sign = MD5.getMD5(content);
            int rand = new Random().nextInt();

            JSONObject json = new JSONObject();
            json.put("module", "GET_REFUND");
            json.put("data", data);
            json.put("sign", sign);
            json.put("rand", rand + "");
            result = json.toString();
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;

    }

    /**
     * Returns early when finishing, because a failed load can arrive after the user has left the
     * screen.
     */
    private void showDialog(String title, String context, final Boolean connecthttp) {

        if (isFinishing()) {
            return;
        }
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        // show() comes before setContentView so the custom layout replaces the default AlertDialog
        // content instead of being replaced by it.
        dialog.show();
        dialog.getWindow().setContentView(R.layout.show_alertdialog);
        Button cancel = (Button) dialog.getWindow().findViewById(R.id.alertdialog_cancel);
        Button ok = (Button) dialog.getWindow().findViewById(R.id.alertdialog_ok);
        TextView titlie = (TextView) dialog.getWindow().findViewById(R.id.alertdialog_title);
        TextView tv = (TextView) dialog.getWindow().findViewById(R.id.alertdialog_content);
        titlie.setText(title);
        tv.setText(context);

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();

            }

        });

        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
                // Only OK reloads when connecthttp is true; cancel always just dismisses.
                if (connecthttp) {
                    getHttpData();
                }

            }

        });


    }

    /**
     * Opens the withdrawal records screen with no extras.
     */
    private void cashRecord() {

        Intent intent = new Intent();
        intent.setClass(this, WalletCashRecordActivity.class);
        startActivity(intent);

    }


}
