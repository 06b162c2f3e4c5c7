/*
 * A test screen that drives YPSdk from buttons: entering a role, logging out, raising the level,
 * paying and setting the pay amount. initView binds the views once from onCreateView and attaches
 * every listener. payMoney is the only state the listeners share. The amount button writes it and
 * the pay button reads it, so a changed amount applies to every later payment.
 */
package com.milero.game;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lib.platform.sdk.YPSdk;
import com.milero.sdk.cp.Payinfo;
import com.milero.sdk.cp.RoleInfo;
import com.zhss.msqbt.R;

public class GameFragment extends Fragment {
    public H5GameActivity mActivity;

    public Button logoutButton;
    public Button upgradeButton;
    public Button payButton;
    public Button subRoleButton;
    public EditText levelEditText;
    public Button subMoneyButton;
    public EditText moneyEditText;

    /**
     * Default amount. It is changed only by subMoneyButton, to the number typed.
     */
    public float payMoney = 0.1f;

    private void initView(View v) {
        logoutButton = v.findViewById(R.id.logout);
        upgradeButton = v.findViewById(R.id.upgrade);
        payButton = v.findViewById(R.id.pay);
        subRoleButton = v.findViewById(R.id.sub);
        levelEditText = v.findViewById(R.id.roleLevel);
        subMoneyButton = v.findViewById(R.id.subMoney);
        moneyEditText = v.findViewById(R.id.money);

        // The text of the level field is used as the role id, not as a level. Empty text sends
        // nothing to the SDK.
        subRoleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prefixing "" turns the Editable into a String before the emptiness test.
                String roleId = ""+levelEditText.getText();
                if(!TextUtils.isEmpty(roleId)){
                    RoleInfo roleInfo = new RoleInfo();
                    roleInfo.setRoleId(roleId);
                    YPSdk.get().enterGame(roleInfo);
                }
            }
        });

        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YPSdk.get().logout();
            }
        });

        upgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Always reports level 5, whatever the level field holds.
                YPSdk.get().roleUpgrade(5);
            }
        });

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order id is the current time in whole seconds. For example, 1700000000123 ms
                // gives "1700000000", so two taps within the same second produce the same id.
                String p = ""+ System.currentTimeMillis()/1000L;
                Payinfo payinfo = new Payinfo();
                payinfo.setAmount(payMoney);
                payinfo.setCpOrderId(p);
                YPSdk.get().pay(payinfo);
            }
        });

        subMoneyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String m = moneyEditText.getText().toString();
                // Empty text is skipped before parsing, so clearing the field keeps the previous
                // amount.
                if(!TextUtils.isEmpty(m)){
                    // "2" gives 2.0f and "0.5" 0.5f; text that is no number leaves the amount.
                    try {
                        payMoney = Float.parseFloat(m);
                    } catch (NumberFormatException e) {
                    }
                }
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent drops the layout params of the XML root. The next line sets
        // match-parent params explicitly for that reason.
        View view = inflater.inflate(R.layout.game_main, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        initView(view);
        return view;
    }
}
