/*
 * Lists saved accounts in a scrolling popup. It reads a Base64-encoded JSON array from the
 * "accountInfo" preference and adds one row per entry. Tapping a row closes the popup and passes
 * that entry's JSONObject to the OnClickItemListener. Tapping a row's close icon asks for
 * confirmation and, if accepted, removes the entry and writes the re-encoded array back. Rows are
 * built once, during construction, because BasePopupWindow's constructor calls initData.
 */
package com.mg.gamesdk.ui.popup;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mg.gamesdk.util.EncodeUtils;
import com.mg.gamesdk.util.ResourceUtil;
import com.mg.gamesdk.util.SPUtils;
import com.mg.gamesdk.util.ScreenUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountListPopup extends BasePopupWindow {

    private ScrollView scroll;
    private LinearLayout ll;
    private OnClickItemListener onClickItemListener;

    /**
     * Receives the whole stored JSON entry, not only the username shown in the row.
     */
    public interface OnClickItemListener {
        void onClickItem(JSONObject obj);
    }

    /**
     * Can be set after construction even though rows already exist, because each row's listener
     * reads this field when it is clicked.
     */
    public void setOnClickItemListener(OnClickItemListener onClickItemListener) {
        this.onClickItemListener = onClickItemListener;
    }

    public AccountListPopup(Context context, int direction, int width) {
        super(context, direction, width);
    }

    @Override
    protected void initView() {
        // Rows go into a vertical LinearLayout inside the ScrollView, so a long list scrolls
        // within the popup.
        scroll = new ScrollView(mContext);
        ll = new LinearLayout(mContext);
        ll.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(ll);
        setContentView(scroll);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {
        // An absent or empty value leaves the popup empty. A decoding or parsing error, or an
        // entry that is not a JSONObject, is caught and printed, and any rows added before it
        // remain.
        String info = SPUtils.getInstance().getString("accountInfo");
        if (!TextUtils.isEmpty(info)) {
            try {
                JSONArray array = new JSONArray(new String(EncodeUtils.base64Decode(info)));
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = (JSONObject) array.get(i);
                    View inflate = View.inflate(mContext, ResourceUtil.getLayoutId(mContext, "popup_mg_item_account_list"),
                            null);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            ScreenUtils.dp2px(48));
                    inflate.setLayoutParams(lp);
                    TextView username = inflate.findViewById(ResourceUtil.getId(mContext, "tv_sial_username"));
                    ImageView closeIv = inflate.findViewById(ResourceUtil.getId(mContext, "iv_sial_close"));
                    username.setText(obj.optString("username"));
                    inflate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismiss();
                            if (onClickItemListener != null) {
                                onClickItemListener.onClickItem(obj);
                            }
                        }
                    });
                    // Copies the index for the delete listener, which runs after the loop has
                    // finished.
                    final int finalI = i;
                    closeIv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                            alertDialog.setTitle("删除历史账号？");
                            alertDialog.setMessage("是否真的要删除当前历史账号？");
                            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "删除", new DialogInterface.OnClickListener() {
                                @TargetApi(Build.VERSION_CODES.KITKAT)
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dismiss();
                                    // Removes the entry at the index captured when the row was
                                    // built. For example, deleting index 1 of [a, b, c] stores [a,
                                    // c]. The rows in this popup are not rebuilt; it is dismissed
                                    // instead. JSONArray.remove needs API 19, which the KITKAT
                                    // annotation marks.
                                    array.remove(finalI);
                                    SPUtils.getInstance().put("accountInfo", EncodeUtils.base64Encode2String(array.toString().getBytes()));
                                }
                            });
                            alertDialog.show();

                        }
                    });
                    ll.addView(inflate);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void processClick(View v) {

    }
}
