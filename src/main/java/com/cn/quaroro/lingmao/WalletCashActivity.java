/*
 * Collects and submits a cash withdrawal application, capped at the amount passed in from the
 * wallet screen. getCashCommit validates the form on the main thread, saves the accepted amount,
 * name and account in fields, and calls httpCommit. httpCommit disables the commit button and
 * sends a signed APPLY_SAVE request from a background thread. mhandle re-enables the button on
 * either outcome, then shows a failure dialog or opens WalletSucessActivity with the saved fields.
 * If that screen replies with code 2 and "result" "2", this one closes as well.
 */
package com.cn.quaroro.lingmao;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.quaroro.comment.UntilComment;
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

public class WalletCashActivity extends Activity implements View.OnClickListener {

    private RelativeLayout getcash_back;
    private Button getcash_commit;
    private EditText getcash_input_nomey, getcash_input_cardNum, getcash_input_again_cardNum, getcash_input_name, getcash_input_pone;
    private RadioButton getcash_type_zhifubao, getcash_type_card;
    private TextView getcash_all_nomey, getcash_type_desc;
    /**
     * Upper limit for the requested amount, parsed once from the "allMoney" extra in initData.
     */
    private double all_money;
    private String url = "es_refund/api/apply/save";
    /**
     * Copies of the values that passed validation, set just before the request so that httpSucess
     * forwards exactly what was sent.
     */
    private String apply_money, apply_name, apply_card;
    /**
     * Account type sent as "remark": "0" while the alipay button is checked and "1" otherwise; the
     * listener set in initLisenning keeps it in step.
     */
    private String type = "0";

    /**
     * Serves as the request code for WalletSucessActivity and also as the result code that
     * onActivityResult waits for.
     */
    private final int RESULT_CODE_WALLET_SUCESS = 2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.wallet_cash_activity);

        initLayout();

        initData();

        initLisenning();

    }


    /**
     * Every reply, success or failure, first re-enables the button that httpCommit disabled, so
     * the user can resubmit after a failure.
     */
    private Handler mhandle = new Handler() {

        public void handleMessage(Message msg) {

            getcash_commit.setEnabled(true);
            switch (msg.what) {
                case -1:
                    httpFail();
                    break;
                case 1:
                    httpSucess();
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Both buttons only dismiss, with no retry, and the early return covers a reply that arrives
     * after the user pressed back.
     */
    protected void httpFail() {

        if (isFinishing()) {
            return;
        }
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.getWindow().setContentView(R.layout.show_alertdialog);
        Button cancel = (Button) dialog.getWindow().findViewById(R.id.alertdialog_cancel);
        Button ok = (Button) dialog.getWindow().findViewById(R.id.alertdialog_ok);
        TextView titlie = (TextView) dialog.getWindow().findViewById(R.id.alertdialog_title);
        TextView tv = (TextView) dialog.getWindow().findViewById(R.id.alertdialog_content);
        titlie.setText("警告");
        tv.setText("对不起，提现申请失败！");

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


            }
        });


    }

    /**
     * Starts the success screen for a result; this activity stays open until onActivityResult
     * hears back.
     */
    protected void httpSucess() {

        Intent intent = new Intent();
        intent.setClass(WalletCashActivity.this, WalletSucessActivity.class);
        intent.putExtra("Money", apply_money);
        intent.putExtra("Name", apply_name);
        intent.putExtra("Card", apply_card);
        intent.putExtra("Type", type);
        startActivityForResult(intent, RESULT_CODE_WALLET_SUCESS);
    }

    private void initLayout() {

        getcash_back = (RelativeLayout) findViewById(R.id.getcash_back);
        getcash_commit = (Button) findViewById(R.id.getcash_commit);
        getcash_all_nomey = (TextView) findViewById(R.id.getcash_all_nomey);
        getcash_input_nomey = (EditText) findViewById(R.id.getcash_input_nomey);
        getcash_input_name = (EditText) findViewById(R.id.getcash_input_name);
        getcash_input_pone = (EditText) findViewById(R.id.getcash_input_pone);
        getcash_type_zhifubao = (RadioButton) findViewById(R.id.getcash_type_zhifubao);
        getcash_type_card = (RadioButton) findViewById(R.id.getcash_type_card);
        getcash_input_cardNum = (EditText) findViewById(R.id.getcash_input_cardNum);
        getcash_input_again_cardNum = (EditText) findViewById(R.id.getcash_input_again_cardNum);
        getcash_type_desc = (TextView) findViewById(R.id.getcash_type_desc);
    }

    private void initData() {
        url = UntilComment.BASE_WALLET_URL + url;
        // The extra is the string WalletActivity stored; "120.5" becomes 120.5 and is shown as
        // "￥120.5".
        all_money = Double.parseDouble(getIntent().getStringExtra("allMoney"));
        getcash_all_nomey.setText("￥" + all_money);
        // The checked-change listener is attached only later in initLisenning, so this call fires
        // no listener and type keeps its initial "0".
        getcash_type_zhifubao.setChecked(true);

    }

    private void initLisenning() {

        getcash_back.setOnClickListener(this);
        getcash_commit.setOnClickListener(this);

        // Only the alipay button has a listener; its unchecked state is taken to mean the card
        // choice, which switches both the label and type.
        getcash_type_zhifubao.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                if (isChecked) {
                    getcash_type_desc.setText("支付宝账号:");
                    type = "0";
                } else {
                    getcash_type_desc.setText("银行卡账号:");
                    type = "1";
                }

            }
        });

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.getcash_back:
                finish();
                break;

            case R.id.getcash_commit:
                getCashCommit();
                break;

            default:
                break;
        }

    }

    /**
     * Checks run in a fixed order and stop at the first failure with a toast: amount present,
     * numeric and not above the total, then the account entered twice and matching, then name,
     * then phone. Example: with a total of 120.5, "130" is rejected, while "120.5" passes because
     * only a greater amount is refused.
     */
    private void getCashCommit() {

        String temp = getcash_input_nomey.getText().toString().trim();
        if (temp.equals("")) {
            alert("输入金额不能为空！");
            return;
        }
        double input_money;
        try {
            input_money = Double.parseDouble(temp);
        } catch (NumberFormatException e) {
            alert("请输入正确的金额！");
            return;
        }
        if (input_money > all_money) {

            alert("输入金额不能大于总金额！");
            return;

        }

        String cardNum = getcash_input_cardNum.getText().toString().trim();
        String again_cardNum = getcash_input_again_cardNum.getText().toString().trim();

        if (cardNum.equals("") || again_cardNum.equals("")) {
            alert("您输入的账号不能为空！");
            return;
        }

        if (!cardNum.equals(again_cardNum)) {
            alert("您输入的账号不一致！");
            return;
        }

        String name = getcash_input_name.getText().toString().trim();
        if (name.equals("")) {
            alert("姓名不能为空！");
            return;
        }

        String phone = getcash_input_pone.getText().toString().trim();
        if (phone.equals("")) {
            alert("电话号码不能为空！");
            return;
        }

        // Stored only after every check passes; the amount is kept as typed, so "080" stays "080"
        // and is not turned into 80.0.
        apply_money = temp;
        apply_name = name;
        apply_card = cardNum;

        httpCommit(temp, name, phone, cardNum, type);

    }

    private void alert(String content) {
        Toast toa = Toast.makeText(this, content, 100);
        toa.setGravity(Gravity.CENTER, 0, 0);
        toa.show();
    }

    /**
     * The type parameter hides the field, so the request carries the account type that was set
     * when the user tapped commit.
     */
    private void httpCommit(final String money, final String name, final String phone, final String card, final String type) {

        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {

                String paraStr = JSonData(money, name, phone, card, type);
                ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("paraStr", paraStr));
                MyHttpRequest http = new MyHttpRequest();
                String result = http.httpRequestes(url, params);

                // An empty reply, a "code" other than "0" or unparseable JSON all end in message
                // -1.
                if (result.isEmpty()) {

                    mhandle.sendEmptyMessage(-1);
                } else {

                    JSONObject ob;
                    try {
                        ob = new JSONObject(result);

                        String err = ob.optString("code");
                        if (!err.equals("0")) {

                            mhandle.sendEmptyMessage(-1);
                        } else {

                            mhandle.sendEmptyMessage(1);

                        }
                    } catch (JSONException e) {
                        mhandle.sendEmptyMessage(-1);
                        e.printStackTrace();
                    }
                }
            }
        });
        // Until the reply comes, further taps send no second application.
        getcash_commit.setEnabled(false);
        t.start();

    }

    /**
     * Inside info only the name goes through KeyBase64.encoded. The whole info JSON is then
     * encoded, prefixed with "info" and encoded again for "data", and the sign comes from the
     * once-encoded content. Returns "" when an exception is thrown.
     */
    private String JSonData(String money, String name, String phone, String card, String type) {

        String result = "";
        try {
            JSONObject info = new JSONObject();
            info.put("userid", "" + UntilComment.user_id);
            info.put("username", KeyBase64.encoded(name));
            info.put("amount", money);
            info.put("alipay", card);
            info.put("phone", phone);
            info.put("remark", type);
            String tem = info.toString();
            String content = "info" + KeyBase64.encoded(tem);
            String data = KeyBase64.encoded(content);
            String sign = MD5.getMD5(content);
            int rand = new Random().nextInt();

            JSONObject json = new JSONObject();
            json.put("module", "APPLY_SAVE");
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // requestCode is not checked; this screen closes only when the result code is 2 and the
        // "result" extra equals "2".
        if (resultCode == RESULT_CODE_WALLET_SUCESS) {
            Bundle bunde = data.getExtras();
            if (bunde != null) {
                String result = bunde.getString("result");
                if (result.equals("2")) {
                    finish();
                }
            }
        }
    }


}
