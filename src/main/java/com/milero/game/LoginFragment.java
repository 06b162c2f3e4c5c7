/*
 * Shows the login_main layout as a support-library Fragment and keeps a reference to its image
 * view once the view is created.
 */
package com.milero.game;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.yp.sdk.R;

public class LoginFragment  extends Fragment{
    public H5GameActivity mActivity;
    public ImageView imageview = null;
    public Button loginBtn ;

    /**
     * Android needs a public no-argument constructor so it can recreate the fragment.
     */
    public LoginFragment(){}



    private void initView(View view) {
        imageview = (ImageView) view.findViewById(R.id.image);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout_* attributes are not resolved against
        // the container.
        View view = inflater.inflate(com.zhss.msqbt.R.layout.login_main,null);
        initView(view);
        return view;
    }

    public void gotoGameFragment(){

    }
}
